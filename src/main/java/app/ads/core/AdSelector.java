/*
 * Picks one media URL from a list of ad variants by estimated size against limits in the request
 * config, and stores the choice in url. getUrl first takes the first variant whose URL the asset
 * cache already lists. Otherwise it estimates each variant's size from its bitrate and the shared
 * duration. Sizes up to twice preferredSize form the primary band, where the largest wins; sizes
 * above that up to maxSize form the fallback band, where the smallest wins. If neither band has a
 * candidate, it sends one fetch task per variant, waits on a latch up to the request timeout, and
 * ranks again.
 */
package app.ads.core;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.ads.commons.sdk.events.ErrorEvent;
import app.ads.commons.sdk.telemetry.Logger;

public final class AdSelector implements AdSource {

    public String title;
    public String url;
    public int index;
    public String duration;
    public List<VastAd> ads;
    public List<AdCompanion> companions;
    public List<AdExtension> extensions;
    public AdExtension listener;
    /**
     * Set by the cache match or by setBestAd, and stays null until one of them picks a variant.
     */
    public VastAd selectedAd = null;
    public SdkConfig.AdRequestConfig config;

    public AdSelector(SdkConfig.AdRequestConfig config) {
        this.ads = new ArrayList();
        this.companions = new ArrayList();
        this.extensions = new ArrayList();
        this.config = config;
        this.index = 0;
    }

    public AdSelector(List<AdCompanion> companions, SdkConfig.AdRequestConfig config) {
        this(config);
        // An empty list keeps the fresh empty list instead of copying it; the argument itself must
        // not be null.
        if (companions.size() != 0) {
            this.companions = new ArrayList(companions);
        }
    }

    /**
     * Starts with the single ad built from url and sets url, so getUrl returns it without running
     * the selection.
     */
    public AdSelector(String url, String duration, String title, List<AdCompanion> companions, List<AdExtension> extensions, SdkConfig.AdRequestConfig config) {
        this(companions, config);
        if (extensions.size() != 0) {
            this.extensions = new ArrayList(extensions);
        }
        this.url = url;
        this.ads.add(new VastAd(url));
        this.duration = duration;
        this.title = title;
    }

    /**
     * primary beats fallback. When both are null nothing changes, so url keeps its earlier value,
     * which is null on a first pass.
     */
    public final void setBestAd(VastAd primary, VastAd fallback) {
        if (primary != null) {
            this.selectedAd = primary;
            this.url = this.selectedAd.url;
        } else if (fallback != null) {
            this.selectedAd = fallback;
            this.url = this.selectedAd.url;
        }
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final String getUrl() {
        // Once url is set by any path, later calls return it directly; selection reruns on each
        // call only while url is still null.
        if (this.url != null) {
            return this.url;
        }
        VastAd vastAd;
        VastAd fallback = null;
        VastAd primary = null;

        AssetCache.AdConfig.initialize();

        // An ad whose URL is already in the cached list is taken directly.
        List<String> adCache = AssetCache.AdConfig.getCachedUrls();
        // Holds the first variant, in list order, whose URL appears in the cached list.
        VastAd firstMissing = null;
        if (!adCache.isEmpty()) {
            Iterator<VastAd> it = this.ads.iterator();
            while (it.hasNext()) {
                vastAd = it.next();
                if (adCache.contains(vastAd.url)) {
                    firstMissing = vastAd;
                    break;
                }
            }
        }
        if (firstMissing != null) {
            this.selectedAd = firstMissing;
            this.url = this.selectedAd.url;
            return this.url;
        }

        Iterator<VastAd> it = this.ads.iterator();
        // Primary ceiling in the same units as estimatedSize: for example, preferredSize 1048576
        // gives 2.0, and maxSize 3145728 gives a fallback ceiling of 3.0.
        double highAverage = (2.0d * ((double) this.config.preferredSize)) / 1048576.0d;
        double lowAverage  = (1.0d * ((double) this.config.maxSize)) / 1048576.0d;

        while (it.hasNext()) {
            vastAd = it.next();
            int seconds = 0;
            // Duration is read as "HH:MM:SS[.mmm]"; only minutes and whole seconds are used.
            String[] arr = this.duration.split(":");
            try {
                int minutes = Integer.parseInt(arr[1]);
                int secs    = (int) Double.parseDouble(arr[2]);
                seconds = (minutes * 60) + secs;
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                Logger.getInstance().report(new ErrorEvent(e));
            }
            // For example, bitrate 800 over 90 seconds gives 72000 / 8192 ≈ 8.79. A zero duration
            // gives 0, which the strict lower bound of inRange keeps out of both bands.
            vastAd.estimatedSize = ((((double) vastAd.bitrate) * 1.0d) * ((double) seconds)) / 8192.0d;
            // Values in (0, highAverage] go to primary, values in (highAverage, lowAverage] go to
            // fallback, and all others are skipped. If lowAverage is not above highAverage, the
            // fallback band is empty.
            if (inRange(0.0d, highAverage, vastAd.estimatedSize)) {
                primary = pickHigher(primary, vastAd, vastAd.estimatedSize);
            } else if (inRange(highAverage, lowAverage, vastAd.estimatedSize)) {
                fallback = pickLower(fallback, vastAd, vastAd.estimatedSize);
            }
        }

        setBestAd(primary, fallback);

        // Null or empty url means neither band produced a pick, so the fetch pass runs, unless
        // requests are disabled or there are no variants.
        if (TextUtils.isEmpty(this.url)) {
            SdkConfig.VastRequest req = this.config.vastRequest;
            if (!req.disabled && ads.size() != 0) {
                // Each fetch task receives this latch, which starts at one count per variant.
                // await returns early only if the count reaches zero; otherwise it returns after
                // timeoutMillis.
                CountDownLatch latch = new CountDownLatch(ads.size());
                try {
                    fetchAds(req, latch);
                    latch.await(req.timeoutMillis, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    new StringBuilder("SDK encountered an unexpected error in getting vast header response; ")
                            .append(e.getMessage());
                    Logger.getInstance().report(new ErrorEvent(e));
                } finally {
                    for (VastAd ad : this.ads) {
                        vastAd = ad;
                        if (inRange(0.0d, highAverage, vastAd.estimatedSize)) {
                            primary = pickHigher(primary, vastAd, vastAd.estimatedSize);
                        } else if (inRange(highAverage, lowAverage, vastAd.estimatedSize)) {
                            fallback = pickLower(fallback, vastAd, vastAd.estimatedSize);
                        }
                    }
                    setBestAd(primary, fallback);
                }
            }
        }
        return this.url;
    }

    /**
     * Submits one task per variant to the static executor and returns without waiting. Each task
     * shares the latch and the timeout and has its start time stamped just before submission.
     */
    public final void fetchAds(SdkConfig.VastRequest request, final CountDownLatch latch) {
        for (VastAd ad : this.ads) {
            VastFetchTask task = new VastFetchTask(ad, request.timeoutMillis, latch);
            task.startTime = SystemClock.elapsedRealtime();
            VastFetchTask.executor.execute(new VastFetchRunnable(task));
        }
    }

    /**
     * True only when lower < value <= upper.
     */
    public static boolean inRange(double lower, double upper,
                     double value) {
        return value > lower && value <= upper;
    }

    public final void addCompanion(AdCompanion companion) {
        this.companions.add(companion);
    }

    @Override
    public final List<VastAd> getAds() {
        return this.ads;
    }

    @Override
    public final List<AdCompanion> getCompanions() {
        return this.companions;
    }

    @Override
    public final List<AdExtension> getExtensions() {
        return this.extensions;
    }

    @Override
    public final AdExtension getListener() {
        return this.listener;
    }

    @Override
    public final void setListener(AdExtension listener) {
        this.listener = listener;
    }

    /**
     * A null pick takes the candidate; otherwise only a strictly larger size replaces it, so on a
     * tie the earlier variant stays.
     */
    public static VastAd pickHigher(VastAd picked, VastAd candidate, double candidateSize) {
        return picked == null || candidateSize > picked.estimatedSize ? candidate : picked;
    }

    /**
     * Mirrors pickHigher: only a strictly smaller size replaces the pick, so on a tie the earlier
     * variant stays.
     */
    public static VastAd pickLower(VastAd picked, VastAd candidate, double candidateSize) {
        return picked == null || candidateSize < picked.estimatedSize ? candidate : picked;
    }
}
