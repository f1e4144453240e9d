/*
 * Named group of coupons that can pick out the coupon with the largest count.
 */
package app.model.store;

import java.util.ArrayList;

public class CouponGroup
{
	public int id;
	public String name;
	public ArrayList<CouponItem> items;

	public CouponItem getTopItem()
	{
		// A fresh default item is returned for a null or empty list, so callers never get null.
		CouponItem mItem = new CouponItem();
		if(null == items || items.isEmpty() )
			return mItem;

		int count = 0;
		for( CouponItem tmp : items )
		{
			// While the best count is still 0, any item replaces the pick. With counts 0,3,3 the
			// first 3 wins, and if every count is 0 the last item wins.
			if( count == 0 || tmp.count> count)
			{
				mItem = tmp;
				count = tmp.count;
			}
		}

		return mItem;
	}
}
