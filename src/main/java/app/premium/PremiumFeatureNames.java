/*
 * Keeps the premium feature identifiers as one static string, joined by commas with no spaces.
 */
package app.premium;

public class PremiumFeatureNames {



	public static String featureList = "CM_AND_IAP_PREMIUM_FEATURES,CM_AND_IAP_PREMIUM_FEATURES_PART1,CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1,CM_AND_IAP_PREMIUM_FEATURES_PART2," +
			"CM_AND_IAP_NEW_PREMIUM_FEATURES,ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT,ST_IAP_ADV_DOODLE_007,DA1_IAP_ADV_DOODLE_007";


}
