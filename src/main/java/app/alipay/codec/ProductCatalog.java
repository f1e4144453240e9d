/*
 * Maps product code strings to integer product types and back, folds store and AR_GROUP variant
 * codes into canonical codes, and looks up each code's display name, description, category, plan
 * index and calling-plan status. The methods hold no state, and most are chains of string tests in
 * which the first match wins; a code that matches nothing yields 0, an empty string, false or no
 * action. Name and description lookups read localized text from the Context's string resources,
 * and getPlanPriceCents builds on getPlanDescription by parsing that text as a price. A null code
 * makes the equals-based methods throw NullPointerException.
 */
package app.alipay.codec;

import android.content.Context;

import app.premium.analytics.PremiumFeatureTypes;
import app.util.DateTextUtil;

import ws.cysano.sentry.R;

public class ProductCatalog {
    /**
     * Walks an equals chain from top to bottom and keeps the first match. The numbers do not
     * follow the order of the codes: for example, CM_AND_IAP_CALLINGPLAN_01 is 2 while
     * ST_AND_IAP_NEW_CALLINGPLAN_01 is 6. getProductCode reverses the mapping, so
     * getProductType("ST_AND_IAP_BASIC_VAULT") gives 15, and getProductCode(15) gives that code
     * back.
     */
    public int getProductType(String productCode) {
        // Zero is the result for any unlisted code, and getProductCode turns 0 into an empty
        // string.
        int productType = 0;
        if (productCode.equals("CM_AND_IAP_PREMIUM_FEATURES")) {
            productType = 1;
        } else if (productCode
                .equals("CM_AND_IAP_NEW_PREMIUM_FEATURES")) {
            // Premium codes take the types 1 and 9 through 13, which are spread across the chain
            // rather than listed in numeric order.
            productType = 9;
        } else if (productCode
                .equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")) {
            productType = 12;
        } else if (productCode
                .equals("CM_AND_IAP_PREMIUM_FEATURES_PART1")) {
            productType = 10;
        } else if (productCode
                .equals("CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1")) {
            productType = 13;
        } else if (productCode
                .equals("CM_AND_IAP_PREMIUM_FEATURES_PART2")) {
            productType = 11;
        } else if (productCode
                .equals("ST_IAP_ADV_DOODLE_007")) {
            productType = 7;
        } else if (productCode
                .equals("DA1_IAP_ADV_DOODLE_007")) {
            productType = 8;
        } else if (productCode
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
            productType = 6;
        } else if (productCode.equals("CM_AND_IAP_CALLINGPLAN_01")) {
            productType = 2;
        } else if (productCode.equals("ST_AND_IAP_CALLINGPLAN_03")) {
            productType = 3;
        } else if (productCode.equals("ST_AND_IAP_CALLINGPLAN_06")) {
            productType = 4;
        } else if (productCode
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
            productType = 14;
        } else if (productCode.equals("ST_AND_IAP_CALLINGPLAN_11")) {
            productType = 5;
        } else if (productCode.equals("ST_AND_IAP_BASIC_VAULT")) {
            //cloud
            productType = 15;
        } else if (productCode.equals("ST_AND_IAP_STANDARD_VAULT")) {
            //cloud
            productType = 16;
        } else if (productCode.equals("ST_AND_IAP_PREMIUM_VAULT")) {
            //cloud
            productType = 17;
        } else if (productCode.equals("ST_AND_IAP_SUPER_VAULT")) {
            //cloud
            productType = 18;
        }
        else if (productCode.equals("ST_AND_NEWCALLINGPLAN_04")) {
            // The four ST_AND_NEWCALLINGPLAN codes number upward as their suffix goes down: 04
            // gives 19, 03 gives 20, 02 gives 21 and 01 gives 22.
            productType = 19;
        } else if (productCode.equals("ST_AND_NEWCALLINGPLAN_03")) {
            productType = 20;
        } else if (productCode.equals("ST_AND_NEWCALLINGPLAN_02")) {
            productType = 21;
        }else if (productCode.equals("ST_AND_NEWCALLINGPLAN_01")) {
            productType = 22;
        } else if (productCode.equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
            productType = 23;
        } else if (productCode.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
            productType = 24;
        }
        // Callers cannot tell an unknown code from a missing one, since both produce 0.
        return productType;
    }

    // maps store-specific and grouped product ids to the canonical product id
    public String normalizeProductCode(String productCode) {
        // Exact ids are tested with equals, and whole AR_GROUP families are tested with
        // startsWith. Because of this, any id that begins with AR_GROUP_MMN_IAP_CALLINGPLAN_11,
        // whatever follows it, maps to ST_AND_IAP_CALLINGPLAN_11. Branches are tried in order, and
        // only the first match rewrites the code.
        if (productCode.equals("CM_AND_IAP_CALLINGPLAN_01")) {
            productCode = "CM_AND_IAP_CALLINGPLAN_01";
        } else if (productCode
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_01")
                || productCode
                .equals("ST_IAP_CALLINGPLAN_01")
                || productCode
                .equals("DA1_IAP_CALLINGPLAN_01")
                || productCode
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_01")
                || productCode
                .equals("ST_IAP_CALLINGPLAN_01")
                || productCode
                .equals("DA1_IAP_CALLINGPLAN_01_UPGRADE")
                || productCode
                .startsWith("AR_GROUP_CM_IAP_CALLINGPLAN_01")
                || productCode
                .startsWith("AR_GROUP_DA1_IAP_CALLINGPLAN_01")
                || productCode
                .startsWith("AR_GROUP_MMN_IAP_CALLINGPLAN_01")) {
            // For example, DA1_IAP_CALLINGPLAN_01_UPGRADE and AR_GROUP_CM_IAP_CALLINGPLAN_01
            // followed by any suffix both become ST_AND_IAP_NEW_CALLINGPLAN_01.
            productCode = "ST_AND_IAP_NEW_CALLINGPLAN_01";

        } else if (productCode
                .equals("ST_AND_IAP_CALLINGPLAN_03")
                || productCode.equals("ST_IAP_CALLINGPLAN_03")
                || productCode
                .equals("DA1_IAP_CALLINGPLAN_03")) {
            // This family is matched only by exact ids; it has no AR_GROUP prefix test.
            productCode = "ST_AND_IAP_CALLINGPLAN_03";

        } else if (productCode
                .equals("ST_AND_IAP_CALLINGPLAN_06")
                || productCode.equals("ST_IAP_CALLINGPLAN_06")
                || productCode
                .equals("DA1_IAP_CALLINGPLAN_06")
                || productCode
                .startsWith("AR_GROUP_CM_IAP_CALLINGPLAN_06")
                || productCode
                .startsWith("AR_GROUP_DA1_IAP_CALLINGPLAN_06")
                || productCode
                .startsWith("AR_GROUP_MMN_IAP_CALLINGPLAN_06")) {
            productCode = "ST_AND_IAP_CALLINGPLAN_06";

        } else if (productCode
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_06")
                || productCode.equals("ST_IAP_CALLINGPLAN_08")
                || productCode
                .equals("DA1_IAP_CALLINGPLAN_08")
                || productCode
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_06")
                || productCode
                .equals("ST_IAP_CALLINGPLAN_08")
                || productCode
                .equals("DA1_IAP_CALLINGPLAN_08_UPGRADE")
                || productCode
                .startsWith("AR_GROUP_CM_IAP_CALLINGPLAN_08")
                || productCode
                .startsWith("AR_GROUP_DA1_IAP_CALLINGPLAN_08")
                || productCode
                .startsWith("AR_GROUP_MMN_IAP_CALLINGPLAN_08")) {
            // The _08 store and AR_GROUP ids fold into the NEW _06 code, not into an _08 code. For
            // example, AR_GROUP_DA1_IAP_CALLINGPLAN_08X becomes ST_AND_IAP_NEW_CALLINGPLAN_06.
            productCode = "ST_AND_IAP_NEW_CALLINGPLAN_06";

        } else if (productCode
                .equals("ST_AND_IAP_CALLINGPLAN_11")
                || productCode
                .equals("ST_IAP_CALLINGPLAN_11_NEW")
                || productCode.equals("DA1_IAP_CALLINGPLAN_11")
                || productCode
                .startsWith("AR_GROUP_CM_IAP_CALLINGPLAN_11")
                || productCode
                .startsWith("AR_GROUP_DA1_IAP_CALLINGPLAN_11")
                || productCode
                .startsWith("AR_GROUP_MMN_IAP_CALLINGPLAN_11")) {
            // The ST store variant in this family is ST_IAP_CALLINGPLAN_11_NEW, not
            // ST_IAP_CALLINGPLAN_11.
            productCode = "ST_AND_IAP_CALLINGPLAN_11";
        }

        else if (productCode
                .equals("CM_TRIAL_CALLINGPLAN")) {
            productCode = "CM_TRIAL_CALLINGPLAN";
        }

        // Unmatched codes come back unchanged, including premium, vault and ST_AND_NEWCALLINGPLAN
        // codes.
        return productCode;
    }

    /**
     * Reverses getProductType with an int switch. Any type that has no case, including 0 and
     * negative values, leaves the empty string.
     */
    public String getProductCode(int productType) {
        String productCode = "";
        switch (productType) {
            case 1:
                productCode = "CM_AND_IAP_PREMIUM_FEATURES";
                break;
            case 2:
                productCode = "CM_AND_IAP_CALLINGPLAN_01";
                break;
            case 3:
                productCode = "ST_AND_IAP_CALLINGPLAN_03";
                break;
            case 4:
                productCode = "ST_AND_IAP_CALLINGPLAN_06";
                break;
            case 5:
                productCode = "ST_AND_IAP_CALLINGPLAN_11";
                break;
            // Types 6 and 23 both yield ST_AND_IAP_NEW_CALLINGPLAN_01, so converting 23 to a code
            // and back with getProductType gives 6.
            case 6:
            case 23:
                productCode = "ST_AND_IAP_NEW_CALLINGPLAN_01";
                break;
            case 7:
                productCode = "ST_IAP_ADV_DOODLE_007";
                break;
            case 8:
                productCode = "DA1_IAP_ADV_DOODLE_007";
                break;
            case 9:
                productCode = "CM_AND_IAP_NEW_PREMIUM_FEATURES";
                break;
            case 10:
                productCode = "CM_AND_IAP_PREMIUM_FEATURES_PART1";
                break;
            case 11:
                productCode = "CM_AND_IAP_PREMIUM_FEATURES_PART2";
                break;
            case 12:
                productCode = "ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT";
                break;
            case 13:
                productCode = "CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1";
                break;
            // In the same way, 14 and 24 share ST_AND_IAP_NEW_CALLINGPLAN_06, which converts back
            // to 14.
            case 14:
            case 24:
                productCode = "ST_AND_IAP_NEW_CALLINGPLAN_06";
                break;
            case 15:
                //cloud
                productCode = "ST_AND_IAP_BASIC_VAULT";
                break;
            case 16:
                //cloud
                productCode = "ST_AND_IAP_STANDARD_VAULT";
                break;
            case 17:
                //cloud
                productCode = "ST_AND_IAP_PREMIUM_VAULT";
                break;
            case 18:
                //cloud
                productCode = "ST_AND_IAP_SUPER_VAULT";
                break;
            case 19:
                productCode = "ST_AND_NEWCALLINGPLAN_04";
                break;
            case 20:
                productCode = "ST_AND_NEWCALLINGPLAN_03";
                break;
            case 21:
                productCode = "ST_AND_NEWCALLINGPLAN_02";
                break;
            case 22:
                productCode = "ST_AND_NEWCALLINGPLAN_01";
                break;
        }
        return productCode;
    }

    /**
     * Returns true for exactly one code. A null argument throws NullPointerException, because a
     * switch on a String dereferences it.
     */
    public boolean isPremiumFeaturesExt(String productType) {
        switch (productType) {
            case "ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT":
                return true;
            default:
                return false;
        }
    }

    /**
     * The narrowing cast keeps only the low 32 bits. For example, 4294967297 becomes 1, which
     * yields CM_AND_IAP_PREMIUM_FEATURES; ids that land on no case give an empty string.
     */
    public String getProductCodeById(long productId) {
        return getProductCode((int) (productId));
    }

    /**
     * Only three premium codes do anything, and each passes its own key string to
     * PremiumFeatureTypes.setPurchaseFlag. Every call passes true, so this method only ever sets a
     * flag and never clears one; any other code, including the PART codes, does nothing.
     */
    public void trackPurchase(Context context, String productType) {
        switch (productType) {
            case "ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT":
                PremiumFeatureTypes.setPurchaseFlag(true, context,
                        "NewPremiunExtFeatursPurchase");
                break;
            case "CM_AND_IAP_NEW_PREMIUM_FEATURES":
                PremiumFeatureTypes.setPurchaseFlag(true, context,
                        "NewPremiunFeatursPurchase");
                break;
            case "CM_AND_IAP_PREMIUM_FEATURES":
                PremiumFeatureTypes.setPurchaseFlag(true, context,
                        "premiunFeatursPurchase");
                break;
        }
    }

    /**
     * Reads the price as the numeric text of getPlanDescription and scales it by 100. For example,
     * "2.5" becomes 250. Text that does not parse, such as a vault tag field holding words, leaves
     * the price at 0 and returns 0.
     */
    public long getPlanPriceCents(Context context, String productType) {
        String description = getPlanDescription(context, productType);
        // If DateTextUtil.isEmpty treats the description as empty, the method skips parsing and
        // returns 0.
        if (!DateTextUtil.isEmpty(description)) {
            float price = 0;
            try {
                price = Float.parseFloat(description);
            } catch (NumberFormatException e) {
            }
            // The cast to long drops any fraction left after scaling, so 2.555 becomes 255.5 and
            // then 255.
            return (long) (price * 100);
        }
        return 0;
    }

    /**
     * Returns the localized name for calling-plan codes and the premium extension. All other
     * codes, including vault codes and ST_AND_NEWCALLINGPLAN codes, give an empty string;
     * getVaultName and getPlanDisplayName cover those.
     */
    public String getPlanName(Context context, String productType) {
        String planName = "";
        if (productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
            planName = context.getString(R.string.Key_5065_Mini_Plan);
        } else if (productType
                .equals("CM_AND_IAP_CALLINGPLAN_01")) {
            planName = context.getString(R.string.Key_5065_Mini_Plan);
        } else if (productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
            planName = context.getString(R.string.small_package);
        } else if (productType
                .equals("ST_AND_IAP_CALLINGPLAN_03")) {
            planName = context.getString(R.string.private_three_months_package);
        } else if (productType
                .equals("ST_AND_IAP_CALLINGPLAN_06")) {
            planName = context.getString(R.string.Key_5066_Medium_Plan);
        } else if (productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_06")
                || productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
            // The NEW _06 code uses the 180-day plan name, while ST_AND_IAP_CALLINGPLAN_06 uses
            // the medium plan name.
            planName = context.getString(R.string.Key_5031_call_plan_180day);
        } else if (productType
                .equals("ST_AND_IAP_CALLINGPLAN_11")) {
            planName = context.getString(R.string.Key_5065_Unlimited_Plan);
        } else if (productType
                .equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")) {
            planName = context.getString(R.string.gift_premium_advance);
        }
        return planName;
    }

    /**
     * Uses endsWith, so a code carrying any prefix still matches. For example,
     * AR_ST_AND_IAP_SUPER_VAULT returns the 16g vault name. Non-vault codes give an empty string.
     */
    public String getVaultName(Context context, String productType) {
        String planName = "";
        if (productType.endsWith("ST_AND_IAP_BASIC_VAULT")) {
            planName = context.getString(R.string.Key_6609_product_1g_online_vault);
        } else if (productType.endsWith("ST_AND_IAP_STANDARD_VAULT")) {
            planName = context.getString(R.string.Key_6219_standard_plan);
        } else if (productType.endsWith("ST_AND_IAP_PREMIUM_VAULT")) {
            planName = context.getString(R.string.Key_6610_product_4g_online_vault);
        } else if (productType.endsWith("ST_AND_IAP_SUPER_VAULT")) {
            planName = context.getString(R.string.Key_6611_product_16g_online_vault);
        }
        return planName;
    }

    /**
     * Covers the codes that getPlanName handles plus the four ST_AND_NEWCALLINGPLAN codes and
     * CM_TRIAL_CALLINGPLAN. For the premium extension it uses the premium_feature string rather
     * than the gift string that getPlanName returns.
     */
    public String getPlanDisplayName(Context context, String productType) {
        String planName = "";
        if (productType.equals("ST_AND_NEWCALLINGPLAN_04")) {
            planName = context.getString(R.string.Key_5065_Mini_Plan);
        } else if (productType.equals("ST_AND_NEWCALLINGPLAN_03")) {
            planName = context.getString(R.string.Key_5066_Medium_Plan);
        } else if (productType.equals("ST_AND_NEWCALLINGPLAN_02")) {
            planName = context.getString(R.string.Key_5031_call_plan_180day);
        } else if (productType.equals("ST_AND_NEWCALLINGPLAN_01")) {
            planName = context.getString(R.string.Key_5065_Unlimited_Plan);
        } else if (productType.equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
            planName = context.getString(R.string.Key_5065_Mini_Plan);
        } else if (productType.equals("CM_AND_IAP_CALLINGPLAN_01")) {
            planName = context.getString(R.string.Key_5065_Mini_Plan);
        } else if (productType.equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
            planName = context.getString(R.string.small_package);
        } else if (productType.equals("ST_AND_IAP_CALLINGPLAN_03")) {
            planName = context.getString(R.string.private_three_months_package);
        } else if (productType.equals("ST_AND_IAP_CALLINGPLAN_06")) {
            planName = context.getString(R.string.Key_5066_Medium_Plan);
        } else if (productType.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")
                || productType.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
            planName = context.getString(R.string.Key_5031_call_plan_180day);
        } else if (productType.equals("ST_AND_IAP_CALLINGPLAN_11")) {
            planName = context.getString(R.string.Key_5065_Unlimited_Plan);
        } else if (productType.equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")) {
            planName = context.getString(R.string.premium_feature);
        } else if (productType.equals("CM_TRIAL_CALLINGPLAN")) {
            // This literal is not a resource, so it is the same text in every locale.
            planName = "Trial calling plan";
        }
        return planName;
    }

    /**
     * Needs no Context and returns fixed labels. The two _06 families both map to
     * callingplan_medium. ST_AND_NEWCALLINGPLAN codes, vault codes and the older premium codes
     * fall through to an empty string.
     */
    public String getPlanCategory(String productType) {
        if (productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_01")
                || productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
            return "callingplan_mini";
        } else if (productType
                .equals("CM_AND_IAP_CALLINGPLAN_01")) {
            return "callingplan_mini";
        } else if (productType
                .equals("ST_AND_IAP_CALLINGPLAN_03")) {
            return "callingplan_small";
        } else if (productType
                .equals("ST_AND_IAP_CALLINGPLAN_06")) {
            return "callingplan_medium";
        } else if (productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_06")
                || productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
            return "callingplan_medium";
        } else if (productType
                .equals("ST_AND_IAP_CALLINGPLAN_11")) {
            return "callingplan_large";
        } else if (productType
                .equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")
                || productType
                .equals("CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1")
                || productType
                .equals("CM_AND_IAP_PREMIUM_FEATURES_PART2")) {
            // Only the extension and the two PART premium codes count as premiumversion;
            // CM_AND_IAP_PREMIUM_FEATURES and CM_AND_IAP_NEW_PREMIUM_FEATURES do not.
            return "premiumversion";
        }
        return "";
    }

    /**
     * Returns the description resource that getPlanPriceCents parses as a price.
     * ST_AND_NEWCALLINGPLAN_03 and _02 share the six-month resource, and _04 and _01 reuse the
     * one-month and year resources.
     */
    public String getPlanDescription(Context context, String productType) {
        String planDescription = "";
        if (productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
            planDescription = context
                    .getString(R.string.private_one_desc_package_money);
        } else if (productType
                .equals("CM_AND_IAP_CALLINGPLAN_01")) {
            planDescription = context
                    .getString(R.string.private_one_desc_package_money);
        } else if (productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
            planDescription = context
                    .getString(R.string.private_one_desc_package_money_upgrade);
        } else if (productType
                .equals("ST_AND_IAP_CALLINGPLAN_03")) {
            planDescription = context
                    .getString(R.string.private_three_desc_package_money);
        } else if (productType
                .equals("ST_AND_IAP_CALLINGPLAN_06")) {
            planDescription = context
                    .getString(R.string.private_six_desc_package_money);
        } else if (productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_06")
                || productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
            planDescription = context
                    .getString(R.string.private_six_desc_package_money_upgrade);
        } else if (productType
                .equals("ST_AND_IAP_CALLINGPLAN_11")) {
            planDescription = context
                    .getString(R.string.private_year_desc_package_money);
        } else if (productType
                .equals("ST_AND_NEWCALLINGPLAN_04")) {
            planDescription = context
                    .getString(R.string.private_one_desc_package_money);
        } else if (productType
                .equals("ST_AND_NEWCALLINGPLAN_03")) {
            planDescription = context
                    .getString(R.string.private_six_desc_package_money);
        } else if (productType
                .equals("ST_AND_NEWCALLINGPLAN_02")) {
            planDescription = context
                    .getString(R.string.private_six_desc_package_money);
        } else if (productType
                .equals("ST_AND_NEWCALLINGPLAN_01")) {
            planDescription = context
                    .getString(R.string.private_year_desc_package_money);
        } else if (productType
                .equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")) {
            planDescription = context.getString(R.string.advan_ver_price);
        } else if (productType
                .equals("CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1")) {
            planDescription = context
                    .getString(R.string.advan_ver_part1_price);
        } else if (productType
                .equals("CM_AND_IAP_PREMIUM_FEATURES_PART2")) {
            planDescription = context
                    .getString(R.string.advan_ver_part2_price);
        }else if (productType
                .equals("ST_AND_IAP_BASIC_VAULT")) {
            // Vault descriptions are the second comma-separated field of a tag resource; for
            // example, "a,b,c" yields "b". The resource must contain a comma, or indexing [1]
            // throws ArrayIndexOutOfBoundsException.
            String[] basic = context
                    .getString(R.string.cloud_package_basic_tag).split(",");
            planDescription = basic[1];
        }else if (productType
                .equals("ST_AND_IAP_STANDARD_VAULT")) {
            String[] standard = context
                    .getString(R.string.cloud_package_standard_tag).split(",");
            planDescription = standard[1];
        }else if (productType
                .equals("ST_AND_IAP_PREMIUM_VAULT")) {
            String[] premium = context
                    .getString(R.string.cloud_package_premium_tag).split(
                            ",");
            planDescription = premium[1];
        }else if (productType.equals("ST_AND_IAP_SUPER_VAULT")) {
            String[] super_plan = context.getString(
                    R.string.cloud_package_super_tag).split(",");
            planDescription = super_plan[1];
        }
        return planDescription;
    }

    /**
     * Index numbers do not follow code order: ST_AND_IAP_CALLINGPLAN_06 gives 4,
     * ST_AND_IAP_CALLINGPLAN_11 gives 5 and the NEW _06 code gives 6. Vault, PART and
     * ST_AND_NEWCALLINGPLAN codes give 0.
     */
    public int getPlanIndex(String productType) {
        int planIndex = 0;
        if (productType.equals("CM_AND_IAP_PREMIUM_FEATURES")
                || productType
                .equals("CM_AND_IAP_NEW_PREMIUM_FEATURES")
                || productType
                .equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")) {
            planIndex = 1;
        } else if (productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_01")
                || productType
                .equals("CM_AND_IAP_CALLINGPLAN_01")) {
            planIndex = 2;
        } else if (productType
                .equals("ST_AND_IAP_CALLINGPLAN_03")) {
            planIndex = 3;
        } else if (productType
                .equals("ST_AND_IAP_CALLINGPLAN_06")) {
            planIndex = 4;
        } else if (productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
            // This branch comes before the later NEW _06 test, so that code always gets 6.
            planIndex = 6;
        } else if (productType
                .equals("ST_AND_IAP_CALLINGPLAN_11")) {
            planIndex = 5;
        } else if (productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
            planIndex = 7;
        } else if (productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
            planIndex = 8;
        }
        return planIndex;
    }

    /**
     * Accepts canonical calling-plan codes and the ST_AND_NEWCALLINGPLAN codes, but not
     * CM_TRIAL_CALLINGPLAN, premium codes or vault codes. A store id such as
     * DA1_IAP_CALLINGPLAN_03 gives false unless it is first passed through normalizeProductCode,
     * which turns it into ST_AND_IAP_CALLINGPLAN_03.
     */
    public boolean isCallingPlan(String productType) {
        if (productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_01")
                || productType
                .equals("CM_AND_IAP_CALLINGPLAN_01")
                || productType
                .equals("ST_AND_IAP_CALLINGPLAN_03")
                || productType
                .equals("ST_AND_IAP_CALLINGPLAN_06")
                || productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_06")
                || productType
                .equals("ST_AND_IAP_CALLINGPLAN_11")
                || productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_01")
                || productType
                .equals("ST_AND_IAP_NEW_CALLINGPLAN_06")
                || productType
                .equals("ST_AND_NEWCALLINGPLAN_04")
                || productType
                .equals("ST_AND_NEWCALLINGPLAN_03")
                || productType
                .equals("ST_AND_NEWCALLINGPLAN_02")
                || productType
                .equals("ST_AND_NEWCALLINGPLAN_01")) {
            return true;
        }
        return false;
    }


}
