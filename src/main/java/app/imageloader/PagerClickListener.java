/*
 * Sends a click to the adapter's single-photo activity through onPhotoClicked when one is set, and
 * otherwise to its chat activity through onPictureClicked.
 */
package app.imageloader;

import android.view.View;

import ws.cysano.im.ui.albums.photoview.ImagePagerAdapter;

public class PagerClickListener implements View.OnClickListener {

    public final ImagePagerAdapter pagerAdapter;
    
    public PagerClickListener(ImagePagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }
    
    @Override
    public void onClick(View view) {
        if (ImagePagerAdapter.getSinglePhotoActivity(pagerAdapter) != null) {
            ImagePagerAdapter.getSinglePhotoActivity(pagerAdapter).onPhotoClicked();
      } else  {
          ImagePagerAdapter.getChatActivity(pagerAdapter).onPictureClicked();
      }
    }

}
