/*
 * Builds ad instances from a list of configs and runs load and play plans over the queues held in
 * one AdLoadPlayData. initialize, or loadAds, sends each config through the factory, inits and
 * resets the instance, and registers it in the instance map, the instance queue and the load-flag
 * map. A plan method sets the queue state and drops instances whose provider type isn't listed. It
 * then works through the load, play or load-and-play queue, one head per step: an intercepted head
 * is skipped with an exceed-limit error, and any other gets a listener object holding this manager
 * and the queues. When a queue runs empty, the AdPlayRequest gets onLoadEnd or onPlayEnd.
 * Subclasses supply the log tag and the two interception rules.
 */
package ad.manager;

import android.content.Context;
import android.util.Log;

import ad.config.request.AdPlayRequest;
import adkit.mediation.sdk.config.data.AdConfig;
import ad.config.AdKey;
import app.ad.factory.AdInstanceFactory;
import ad.core.AbstractPlayListener;
import ad.listener.AdInstance;
import ad.listener.AdLoadListener;
import ad.listener.AdPlayListener;
import adlib.ad.sdk.core.manager.contract.AdCleaner;
import adlib.ad.sdk.core.manager.contract.AdFlowController;
import adlib.ad.sdk.core.manager.contract.AdQueueProvider;
import adkit.mediation.sdk.ad.manager.proxy.AdServiceProxy;
import adlib.ad.sdk.core.manager.contract.AdStateListener;
import adkit.mediation.sdk.ad.manager.data.AdLoadFlag;
import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;
import ad.status.AdStatus;
import ad.error.AdError;
import ad.error.AdLoadErrorCode;
import ad.error.AdPlayErrorCode;
import support.common.base.util.check.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base manager that subclasses complete with a log tag and interception rules. All state is in the
 * fields below and is shared by every plan method and by the listener objects those methods
 * create, each of which receives this manager as its first argument.
 */
public abstract class AdInstanceConfigManager implements
        AdServiceProxy, AdQueueProvider, AdFlowController, AdStateListener, AdCleaner {
    /**
     * Application context stored by initialize. produceAdInstance passes it to each instance's
     * init, so it must be set before any instance is built.
     */
    public Context context;

    //ad instances configs
    public List<AdConfig> adInstanceConfigs = new ArrayList<>();
    //adInstance Manager data
    public AdLoadPlayData adQueues = new AdLoadPlayData();

    /**
     * Manager-wide callbacks taken from initialize. Either may be null, and every error path
     * checks before use. When an instance is intercepted, they get the same exceed-limit error as
     * that instance's own listener.
     */
    public AdLoadListener loadCallback;
    public AdPlayListener playCallback;


    /**
     * Tag used for every log line of this manager.
     */
    public abstract String getTag();

    /**
     * Checked before any load starts and by findAvailableAd. True makes the caller skip the
     * instance and report AD_LOAD_EXCEED_LIMIT_TIMES.
     */
    public abstract boolean isLoadIntercepted(AdInstance adInstance);

    /**
     * Checked before any play starts, and also before loads in the load-and-play plans. True makes
     * the caller skip the instance with a play or load exceed-limit error, depending on the plan.
     */
    public abstract boolean isPlayIntercepted(AdInstance adInstance);

    public abstract void cleanUpAdInstance(AdInstance adInstance);

    // Reached by the load and play listeners that drive the queues.

    public static AdLoadListener getLoadCallback(AdInstanceConfigManager manager) {
        return manager.loadCallback;
    }

    public static AdPlayListener getPlayCallback(AdInstanceConfigManager manager) {
        return manager.playCallback;
    }

    public static AdLoadPlayData getAdQueuesOf(AdInstanceConfigManager manager) {
        return manager.adQueues;
    }

    /**
     * Each forwarder calls the matching step method on the given manager with the queues, limit
     * and request it is passed. A listener that holds only the manager can therefore run the next
     * step of its plan.
     */
    public static void forwardPlayThisAndNext(AdInstanceConfigManager manager, AdLoadPlayData adQueues,
            int limitPlayNumber, AdPlayRequest listener) {
        manager.playThisAndPlayNext(adQueues, limitPlayNumber, listener);
    }

    public static void forwardLoadThisAndNext(AdInstanceConfigManager manager, AdLoadPlayData adQueues,
            int limitLoadNumber, AdPlayRequest listener) {
        manager.loadThisAndLoadNextAction(adQueues, limitLoadNumber, listener);
    }

    /**
     * The raw List is passed to a List<Integer> parameter, which is an unchecked conversion that
     * the annotation silences. The list must still hold Integer provider types, since
     * findAvailableAd matches them with contains.
     */
    @SuppressWarnings("unchecked")
    public static void forwardLoadOneAndPlayOne(AdInstanceConfigManager manager, AdLoadPlayData adQueues,
            int limitPlayNumber, AdPlayRequest listener, List adProviderTypes) {
        manager.loadOneAndPlayOneAction(adQueues, limitPlayNumber, listener, adProviderTypes);
    }

    @SuppressWarnings("unchecked")
    public static void forwardPlayOneAndLoadOne(AdInstanceConfigManager manager, AdLoadPlayData adQueues,
            int limitPlayNumber, AdPlayRequest listener, List adProviderTypes) {
        manager.playOneAndLoadOneAction(adQueues, limitPlayNumber, listener, adProviderTypes);
    }

    /**
     * Ends a play plan through handlePlayEnd, which does nothing when listener is null.
     */
    public static void forwardPlayEnd(AdInstanceConfigManager manager, AdPlayRequest listener,
            AdLoadPlayData playServices) {
        manager.handlePlayEnd(listener, playServices);
    }

    /**
     * True only for a non-empty config list. initialize uses this to refuse a second setup, so a
     * manager first set up with an empty list can be initialized again.
     */
    public final boolean isInited() {
        Log.i(getTag(), "isInited___Check isInited :adInstancesConfigurations size =" + adInstanceConfigs.size());
        return !(adInstanceConfigs == null || adInstanceConfigs.size() == 0);
    }

    public final void initAdManagerData(AdInstance adInstance, AdConfig mAdInstancesConfiguration) {
        AdKey adKey = new AdKey(mAdInstancesConfiguration.adProviderType, mAdInstancesConfiguration.adId);
        Log.i(getTag(), "initAdManagerData___ad instance's keyData=" + adKey.toString());
        // The instance map and flag map are keyed by provider type plus ad id. The instance queue
        // keeps config order, which getReadyProviderType scans.
        adQueues.getAdInstanceMap().put(adKey, adInstance);
        adQueues.getAdInstanceQueue().offer(adInstance);
        // Each registered instance starts with a fresh AdLoadFlag.
        adQueues.getLoadFlagMap().put(adKey, new AdLoadFlag());
    }

    /**
     * Only the first call with a non-empty list takes effect; later calls return at once and keep
     * the first callbacks and configs. The list is stored by reference, not copied, so
     * resetConfigurations later clears and refills that same list object.
     */
    public void initialize(Context cxt, List<AdConfig> adInstancesConfigurations, AdLoadListener loadCallback, AdPlayListener playCallback) {
        //ad instances are produced only once per manager
        if (isInited()) {
            Log.d(getTag(), "initialize___this manager has been inited,you can not init it again");
            return;
        }
        this.loadCallback = loadCallback;
        this.playCallback = playCallback;
        Preconditions.checkNotNull(adInstancesConfigurations, String.format("%s configuration can not be initialized with null , have you declared it in your ADManager?", getTag()));
        this.adInstanceConfigs = adInstancesConfigurations;
        // Only the application context is kept. A null cxt fails here with a NullPointerException
        // before checkNotNull runs.
        Context appContext = cxt.getApplicationContext();
        Preconditions.checkNotNull(appContext);
        this.context = appContext;
        // Context and configs must already be stored, since each instance's init receives context.
        produceAllAdInstances(adInstancesConfigurations);

        Log.i(getTag(), "initialize___produce success ad instance size =" + this.adQueues.getLoadFlagMap().size());
    }

    /**
     * Rebuilds every instance from a new list. The queue data is cleared through clearAdQueues,
     * the stored list's contents are replaced, and produceAllAdInstances refills the registries.
     * Context is not set here, so initialize must have run first.
     */
    public void resetConfigurations(List<AdConfig> adInstancesConfigurations) {
        Log.i(getTag(), "resetConfigurations___");
        Preconditions.checkNotNull(adInstancesConfigurations, String.format("%s configuration can not be initialized with null , have you declared it in your ADManager?", getTag()));
        clearAdQueues();
        adInstanceConfigs.clear();
        adInstanceConfigs.addAll(adInstancesConfigurations);
        produceAllAdInstances(adInstancesConfigurations);
        Log.i(getTag(), "resetConfigurations___produce success ad instance size =" + adQueues.getLoadFlagMap().size());
    }

    public void resetAdInstance(AdInstance adInstance) {
        adInstance.reset();
    }

    public AdLoadPlayData getAdQueues() {
        return adQueues;
    }

    public void produceAllAdInstances(List<AdConfig> adInstancesConfigurations) {
        int adInstanceConfigurationSize = adInstancesConfigurations.size();
        Log.i(getTag(), "produceAllAdInstances___adInstancesConfigurations size =" + adInstanceConfigurationSize);
        for (int i = 0; i < adInstanceConfigurationSize; i++) {
            Log.i(getTag(), "produceAllAdInstances___adProviderType=" + adInstancesConfigurations.get(i).adProviderType);
        }
        // All three registries are emptied before producing, so no instance from an earlier config
        // set stays registered. A config the factory turns into null leaves no entry.
        adQueues.getAdInstanceMap().clear();
        adQueues.getAdInstanceQueue().clear();
        adQueues.getLoadFlagMap().clear();
        for (int i = 0; i < adInstanceConfigurationSize; i++) {
            produceAdInstance(adInstancesConfigurations.get(i));
        }
    }


    /**
     * Marks the queues STATE_PLAY and keeps only listed provider types in the play queue; a null
     * or empty list keeps all. It then starts stepping through that queue.
     */
    public void playAllAds(int limitPlayNumber, AdPlayRequest listener, List<Integer> providerTypesSet) {
        Preconditions.checkInitialized();
        Log.i(getTag(), "playAllAds___limitPlayNumber=" + limitPlayNumber);
        setQueueState(AdLoadPlayData.STATE_PLAY);
        removeUnlistedAds(adQueues.getPlayQueue(), providerTypesSet);
        playThisAndPlayNext(adQueues, limitPlayNumber, listener);
    }


    public void clearAdQueues() {
        adQueues.clear();
    }

    /**
     * The play queue head is polled, so it leaves the queue for good. Example: for queue [A
     * intercepted, B], A is polled, the recursive call polls B and attaches its listener, and only
     * then are A's two errors sent. Each intercepted head adds one level of recursion.
     */
    public final void playThisAndPlayNext(AdLoadPlayData adQueues, int limitPlayNumber, AdPlayRequest listener) {
        BlockingQueue<AdInstance> adServiceQueue = adQueues.getPlayQueue();
        Log.i(getTag(), "playThisAndPlayNextAction____adServiceQueue.size()=" + adServiceQueue.size());
        AdInstance adInstance = adServiceQueue.poll();
        if (adInstance != null) {
            if (isPlayIntercepted(adInstance)) {
                Log.i(getTag(), adInstance.getData().adProviderType + " is Intercepted  and  to  PlayNext");
                playThisAndPlayNext(adQueues, limitPlayNumber, listener);
                if (adInstance.getData().playListener != null) {
                    adInstance.getData().playListener.onPlayError(new AdError(AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getCode(), AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getMessage(), adInstance.getData()));
                }
                if (playCallback != null)
                    playCallback.onPlayError(new AdError(AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getCode(), AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getMessage(), adInstance.getData()));
                return;
            }
            Log.i(getTag(), adInstance.getData().adProviderType + " is not be intercepted,so start play ");
            // Nothing further happens here. The PlaySequenceListener holds the manager, queues,
            // limit and request, which are what forwardPlayThisAndNext needs for the next step.
            adInstance.setPlayListener(new PlaySequenceListener(this, adQueues, limitPlayNumber, listener, adInstance, adServiceQueue));
        } else {
            Log.i(getTag(), "playThisAndPlayNextAction___adPlayServiceQueue is empty,playThisAndPlayNextAction end, and handleAdInstanceConfigManagerCallBackPlayEnd");
            // A queue that is empty, including one emptied by skipping intercepted heads, ends the
            // plan.
            handlePlayEnd(listener, adQueues);
        }
    }



    /**
     * The factory picks the instance for a config. A null result is dropped by initAdInstance, so
     * nothing is registered for it.
     */
    public void produceAdInstance(AdConfig adInstanceConfiguration) {
        AdInstance adInstance = AdInstanceFactory.getInstance().getAdInstance(adInstanceConfiguration);
        initAdInstance(adInstance, adInstanceConfiguration);
    }

    public void initAdInstance(AdInstance adInstance, AdConfig adInstanceConfiguration) {
        //init instance
        if (adInstance != null) {
            // The order is init with context and config, then reset, then registration, so an
            // instance is already set up when it reaches the queues.
            adInstance.init(context, adInstanceConfiguration);
            //reset adInstance
            resetAdInstance(adInstance);
            //init AdManager Data
            initAdManagerData(adInstance, adInstanceConfiguration);
        }
    }

    /**
     * Load plan with no request object, so reaching the end of the load queue reports to nobody.
     */
    public void loadAdsOfTypes(int limitLoadNumber, List<Integer> providerTypesSet) {
        loadAllAds(limitLoadNumber, providerTypesSet, null);
    }

    /**
     * Marks the queues STATE_LOAD, filters the load queue to the listed provider types, then steps
     * through it with loadThisAndLoadNextAction.
     */
    public void loadAllAds(int limitLoadNumber, List<Integer> providerTypesSet, AdPlayRequest listener) {
        Log.i(getTag(), "loadAllAds___limitLoadNumber=" + limitLoadNumber);
        setQueueState(AdLoadPlayData.STATE_LOAD);
        removeUnlistedAds(adQueues.getLoadQueue(), providerTypesSet);
        loadThisAndLoadNextAction(adQueues, limitLoadNumber, listener);
    }

    /**
     * Provider types reach findAvailableAd as null, so it always returns null. This path never
     * plays an already-ready ad first and goes straight to loading the queue head.
     */
    public void loadAdsWithCallback(int limitLoadNumber, AdPlayRequest listener) {
        loadAndPlayAds(limitLoadNumber, listener, null);
    }

    /**
     * The given types only choose which ready ads may be played. The filter list is null, so the
     * load-and-play queue keeps all its instances.
     */
    public void loadAndPlayAds(int limitLoadNumber, AdPlayRequest listener, List<Integer> adProviderTypes) {
        loadOneAndPlayOne(limitLoadNumber, listener, null, adProviderTypes);
    }

    /**
     * removeAdProviderTypes lists the types to keep: removeUnlistedAds drops every other type.
     * playAdProviderTypes is separate and only picks a ready ad to play.
     */
    public void loadOneAndPlayOne(int limitPlayNumber, AdPlayRequest listener, List<Integer> removeAdProviderTypes, List<Integer> playAdProviderTypes) {
        Log.i(getTag(), "loadOneAndPlayOne___limitPlayNumber=" + limitPlayNumber);
        setQueueState(AdLoadPlayData.STATE_LOAD_AND_PLAY);
        removeUnlistedAds(adQueues.getLoadAndPlayQueue(), removeAdProviderTypes);
        loadOneAndPlayOneAction(adQueues, limitPlayNumber, listener, playAdProviderTypes);
    }

    public final void setQueueState(int state) {
        adQueues.setState(state);
    }

    public final void loadOneAndPlayOneAction(AdLoadPlayData adQueues, int limitPlayNumber, AdPlayRequest listener, List<Integer> adProviderTypes) {
        Log.i(getTag(), "loadOneAndPlayOneAction___adLoadServiceQueue.size()=" + adQueues.getLoadAndPlayQueue().size());
        // A ready, listed and non-intercepted ad anywhere in the queue is played before any
        // loading. It is not removed from the queue here.
        AdInstance availableAd = findAvailableAd(adQueues.getLoadAndPlayQueue(), adProviderTypes);
        if (availableAd != null) {
            Log.i(getTag(), "loadOneAndPlayOneAction___in front of The AdLoadPlayServiceQueue has available ad_" + availableAd.getData().adProviderType + "_and is going to play");
            playAdInstance(availableAd, new PlayLoopAction(this, availableAd, listener, adQueues, limitPlayNumber, adProviderTypes));
        } else {
            BlockingQueue<AdInstance> adLoadAndPlayServiceQueue = adQueues.getLoadAndPlayQueue();
            // The head is only peeked, so a head that gets a QueueLoadCallback stays in the queue
            // while it loads.
            AdInstance adInstance = adLoadAndPlayServiceQueue.peek();
            if (adInstance != null && adLoadAndPlayServiceQueue != null) {
                // Either interception leads to the load exceed-limit error. The head is polled
                // first so that the recursive call looks at the next one, and the errors are sent
                // after that call returns.
                if (isLoadIntercepted(adInstance) || isPlayIntercepted(adInstance)) {
                    Log.i(getTag(), adInstance.getData().adProviderType + " is intercepted  and poll self to loadOneAndPlayOneAction");
                    adLoadAndPlayServiceQueue.poll();
                    loadOneAndPlayOneAction(adQueues, limitPlayNumber, listener, adProviderTypes);
                    if (adInstance.getData().loadListener != null) {
                        adInstance.getData().loadListener.onLoadError(new AdError<>(AdLoadErrorCode.AD_LOAD_EXCEED_LIMIT_TIMES.getCode(), AdLoadErrorCode.AD_LOAD_EXCEED_LIMIT_TIMES.getMessage(), adInstance.getData()));
                    }
                    if (loadCallback != null)
                        loadCallback.onLoadError(new AdError<>(AdLoadErrorCode.AD_LOAD_EXCEED_LIMIT_TIMES.getCode(), AdLoadErrorCode.AD_LOAD_EXCEED_LIMIT_TIMES.getMessage(), adInstance.getData()));
                    return;
                }
                Log.i(getTag(), adInstance.getData().adProviderType + " is not be intercepted,so start load ");
                adInstance.setLoadListener(new QueueLoadCallback(this, adQueues, adInstance, limitPlayNumber, listener, adProviderTypes, adLoadAndPlayServiceQueue));
            } else {
                Log.i(getTag(), "loadOneAndPlayOneAction___adLoadAndPlayServiceQueue is empty,loadOneAndPlayOneAction end, and handleAdInstanceConfigManagerCallBackPlayEnd");
                handlePlayEnd(listener, adQueues);
            }
        }
    }

    /**
     * Same shape as loadOneAndPlayOneAction, except that the head is polled rather than peeked. An
     * intercepted head makes it call loadOneAndPlayOneAction instead of itself, with a play error
     * rather than a load error.
     */
    public final void playOneAndLoadOneAction(AdLoadPlayData adQueues, int limitPlayNumber, AdPlayRequest listener, List<Integer> adProviderTypes) {
        Log.i(getTag(), "playOneAndLoadOneAction____adServiceQueue.size()=" + adQueues.getLoadAndPlayQueue().size());
        AdInstance availableAd = findAvailableAd(adQueues.getLoadAndPlayQueue(), adProviderTypes);
        if (availableAd != null) {
            Log.i(getTag(), "playOneAndLoadOneAction____In Front Of The Queue has Available ad,is going to play");
            // The ready ad is played with a PlayOneLoadOneListener and stays in the queue.
            playAdInstance(availableAd, new PlayOneLoadOneListener(this, listener, adQueues, limitPlayNumber, adProviderTypes));
        } else {
            BlockingQueue<AdInstance> adLoadServiceQueue = adQueues.getLoadAndPlayQueue();
            AdInstance adInstance = adLoadServiceQueue.poll();
            if (adInstance != null) {
                if (isLoadIntercepted(adInstance) || isPlayIntercepted(adInstance)) {
                    Log.i(getTag(), adInstance.getData().adProviderType + " is Intercepted  and  to loadOneAndPlayOne");
                    loadOneAndPlayOneAction(adQueues, limitPlayNumber, listener, adProviderTypes);
                    if (adInstance.getData().playListener != null) {
                        adInstance.getData().playListener.onPlayError(new AdError(AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getCode(), AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getMessage(), adInstance.getData()));
                    }
                    if (playCallback != null)
                        playCallback.onPlayError(new AdError(AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getCode(), AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getMessage(), adInstance.getData()));
                    return;
                }
                Log.i(getTag(), adInstance.getData().adProviderType + " is not be intercepted,so start play ");
                // The polled head is no longer in the queue, but the queue itself is handed to the
                // PlayLoadNextListener.
                adInstance.setPlayListener(new PlayLoadNextListener(this, adQueues, limitPlayNumber, listener, adProviderTypes, adInstance, adLoadServiceQueue));
            } else {
                Log.i(getTag(), "playOneAndLoadOneAction___LoadPlayServiceQueue is empty,playOneAndLoadOneAction end, and handleAdInstanceConfigManagerCallBackPlayEnd");
                handlePlayEnd(listener, adQueues);
            }
        }
    }

    /**
     * A null listener ends the plan silently; otherwise the listener gets this manager's own
     * adQueues.
     */
    public final void handlePlayEnd(AdPlayRequest listener, AdLoadPlayData playServices) {
        if (listener != null) {
            Log.i(getTag(), "handleAdInstanceConfigManagerCallBackPlayEnd");
            listener.onPlayEnd(adQueues);
        }
    }

    /**
     * Load counterpart of handlePlayEnd, with the same null rule.
     */
    public final void handleLoadEnd(AdPlayRequest listener, AdLoadPlayData playServices) {
        if (listener != null) {
            Log.i(getTag(), "handleAdInstanceConfigManagerCallBackLoadEnd");
            listener.onLoadEnd(adQueues);
        }
    }

    /**
     * Loads a single instance outside any queue plan, so no queue state is set. An intercepted
     * instance gets the load exceed-limit error on both callbacks.
     */
    public void loadOneAd(AdInstance adInstance) {
        Log.i(getTag(), "loadOneAd___start load one Ad, adProviderType = " + adInstance.getData().adProviderType);
        if (isLoadIntercepted(adInstance)) {
            Log.i(getTag(), adInstance.getData().adProviderType + " is Intercepted ");
            if (adInstance.getData().loadListener != null) {
                adInstance.getData().loadListener.onLoadError(new AdError<>(AdLoadErrorCode.AD_LOAD_EXCEED_LIMIT_TIMES.getCode(), AdLoadErrorCode.AD_LOAD_EXCEED_LIMIT_TIMES.getMessage(), adInstance.getData()));
            }
            if (loadCallback != null)
                loadCallback.onLoadError(new AdError<>(AdLoadErrorCode.AD_LOAD_EXCEED_LIMIT_TIMES.getCode(), AdLoadErrorCode.AD_LOAD_EXCEED_LIMIT_TIMES.getMessage(), adInstance.getData()));
            return;
        }
        Log.i(getTag(), adInstance.getData().adProviderType + " is not be intercepted,so start load ");
        adInstance.setLoadListener(new AdLoadForwarder(this, adInstance));
    }

    /**
     * Mirrors playThisAndPlayNext on the load queue. The head is polled, and an intercepted head
     * is skipped by recursing first and reporting its load error after. An empty queue ends with
     * handleLoadEnd.
     */
    public final void loadThisAndLoadNextAction(AdLoadPlayData adQueues, int limitLoadNumber, AdPlayRequest listener) {
        BlockingQueue<AdInstance> adLoadServiceQueue = adQueues.getLoadQueue();
        Log.i(getTag(), "loadThisAndLoadNextAction___adLoadServiceQueue.size()=" + adLoadServiceQueue.size());
        AdInstance adInstance = adLoadServiceQueue.poll();
        if (adInstance != null) {
            if (isLoadIntercepted(adInstance)) {
                Log.i(getTag(), adInstance.getData().adProviderType + " is Intercepted  and  to loadThisAndLoadNext");
                loadThisAndLoadNextAction(adQueues, limitLoadNumber, listener);
                if (adInstance.getData().loadListener != null) {
                    adInstance.getData().loadListener.onLoadError(new AdError<>(AdLoadErrorCode.AD_LOAD_EXCEED_LIMIT_TIMES.getCode(), AdLoadErrorCode.AD_LOAD_EXCEED_LIMIT_TIMES.getMessage(), adInstance.getData()));
                }
                if (loadCallback != null)
                    loadCallback.onLoadError(new AdError<>(AdLoadErrorCode.AD_LOAD_EXCEED_LIMIT_TIMES.getCode(), AdLoadErrorCode.AD_LOAD_EXCEED_LIMIT_TIMES.getMessage(), adInstance.getData()));
                return;
            }
            Log.i(getTag(), adInstance.getData().adProviderType + " is not be intercepted,so start load ");
            adInstance.setLoadListener(new LoadLimitCallback(this, adQueues, adInstance, limitLoadNumber, listener));
        } else {
            Log.i(getTag(), "loadThisAndLoadNextAction___adLoadServiceQueue is empty\uff0cloadThisAndLoadNextAction end, and handleAdInstanceConfigManagerCallBackLoadEnd");
            handleLoadEnd(listener, adQueues);
        }
    }


    /**
     * Scans in queue order and returns the first instance whose type is listed, whose status is
     * AD_STATUS_LOAD_LOAD_READY and which neither rule intercepts. Example with types [1]: for
     * queue [A type 1 loading, B type 2 ready, C type 1 ready], the result is C. Null or empty
     * types give null.
     */
    public final AdInstance findAvailableAd(BlockingQueue<AdInstance> adLoadServiceQueue, List<Integer> adProviderTypes) {
        if (adProviderTypes == null || adProviderTypes.size() == 0)
            return null;
        AdInstance availableAd = null;
        // The copy is polled instead of the real queue, so the scan removes nothing from
        // adLoadServiceQueue.
        Queue<AdInstance> copyQueue = new LinkedBlockingQueue<>();
        copyQueue.addAll(adLoadServiceQueue);
        int size = copyQueue.size();
        for (int i = 0; i < size; i++) {
            AdInstance adInstance = copyQueue.poll();
            if(adInstance!=null) {
                int providerType = adInstance.getData().adProviderType;
                if (adProviderTypes.contains(providerType)) {
                    //is READY
                    if (adInstance.getStatus() == AdStatus.AD_STATUS_LOAD_LOAD_READY) {
                        //is not intercepted
                        if (!isLoadIntercepted(adInstance) && !isPlayIntercepted(adInstance)) {
                            availableAd = adInstance;
                            break;
                        }
                    }
                }
            }
        }
        return availableAd;
    }

    /**
     * A null or empty type list leaves the queue as it is. Example with types [1, 3]: a queue
     * holding types 1, 2 and 3 keeps the first and third. Each int type is boxed to Integer for
     * contains.
     */
    public final void removeUnlistedAds(BlockingQueue<AdInstance> playServices, List<Integer> adProviderTypesInPlay) {
        if (adProviderTypesInPlay == null || adProviderTypesInPlay.size() == 0)
            return;
        for (AdInstance adInstance : playServices) {
            int adProviderType = adInstance.getData().adProviderType;
            if (!adProviderTypesInPlay.contains(adProviderType)) {
                playServices.remove(adInstance);
            }
        }
    }

    /**
     * The method is empty and not final, so state changes are ignored unless a subclass overrides
     * it.
     */
    @Override
    public void onAdStateChanged(long eventTime, AdInstance adInstance) {

    }


    /**
     * Plays one chosen ad for a plan. When it is intercepted, the error goes to the instance's own
     * listener, the manager callback and sequentialListener, so the plan's listener also learns of
     * the failure.
     */
    public void playAdInstance(AdInstance adInstance, AbstractPlayListener sequentialListener) {
        Log.i(getTag(), "play___play one adInstanceService,adProviderType = " + adInstance.getData().adProviderType);
        if (adInstance != null) {
            if (isPlayIntercepted(adInstance)) {
                Log.i(getTag(), adInstance.getData().adProviderType + " is Intercepted  and  stop play");
                if (adInstance.getData().playListener != null) {
                    adInstance.getData().playListener.onPlayError(new AdError(AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getCode(), AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getMessage(), adInstance.getData()));
                }
                if (playCallback != null)
                    playCallback.onPlayError(new AdError(AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getCode(), AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getMessage(), adInstance.getData()));
                if (sequentialListener != null) {
                    sequentialListener.onPlayError(new AdError(AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getCode(), AdPlayErrorCode.AD_PLAY_EXCEED_LIMIT_TIMES.getMessage(), adInstance.getData()));
                }
                return;
            }
            Log.i(getTag(), adInstance.getData().adProviderType + " is not be intercepted,so start play ");
            // The plan listener is wrapped in a ChainedAdListener together with this manager and
            // the instance.
            adInstance.setPlayListener(new ChainedAdListener(this, adInstance, sequentialListener));
        } else {
            Log.i(getTag(), "play___, this adInstanceService is null");
            if (adInstance.getData() != null && adInstance.getData().playListener != null) {
                adInstance.getData().playListener.onPlayError(new AdError(AdPlayErrorCode.AD_DO_NOT_LOADED.getCode(), AdPlayErrorCode.AD_DO_NOT_LOADED.getMessage(), adInstance.getData(), "this adInstanceService can not be null"));
            }
        }
    }


    // The AdServiceProxy face of the manager, in terms of the plans above.

    @Override
    public void loadAds(Context context, List<AdConfig> adConfigs, AdLoadListener loadListener, AdPlayListener playListener) {
        // Same one-time rule as initialize: a call on a manager that is already set up changes
        // nothing.
        initialize(context, adConfigs, loadListener, playListener);
    }

    @Override
    public void loadAllAds(int loadLimitNumber, adkit.mediation.sdk.config.strategy.LoadPlayStrategy loadStrategy, List<Integer> adProviderTypes) {
        // The argument order differs, so this resolves to loadAllAds(int, List, AdPlayRequest),
        // and the strategy becomes the request that gets onLoadEnd.
        loadAllAds(loadLimitNumber, adProviderTypes, loadStrategy);
    }

    @Override
    public void loadAdsWithCallback(int loadCountLimit, adkit.mediation.sdk.config.strategy.LoadPlayStrategy strategy) {
        // The cast selects the AdPlayRequest overload; without it the call would resolve to this
        // same method and recurse forever.
        loadAdsWithCallback(loadCountLimit, (AdPlayRequest) strategy);
    }

    @Override
    public void updatePlan(int limitPlayTimes, adkit.mediation.sdk.config.strategy.LoadPlayStrategy strategy, List<Integer> adProviderTypes) {
        // This starts the play plan over the play queue, with the strategy as the request.
        playAllAds(limitPlayTimes, strategy, adProviderTypes);
    }

    @Override
    public void cancelLoad(List<AdConfig> adConfigs) {
        // All instances are rebuilt from adConfigs and the queue data is cleared, rather than
        // loading simply being halted.
        resetConfigurations(adConfigs);
    }

    @Override
    public int getReadyProviderType(ad.status.AdType type) {
        // Scans every registered instance in creation order, not a plan queue. It returns the
        // provider type of the first one of the given ad type that is ready and not
        // play-intercepted, and -1 when none match. Load interception is not checked.
        for (AdInstance instance : adQueues.getAdInstanceQueue()) {
            if (instance.getData().adType == type && instance.getStatus() == AdStatus.AD_STATUS_LOAD_LOAD_READY
                    && !isPlayIntercepted(instance)) {
                return instance.getData().adProviderType;
            }
        }
        return -1;
    }

    @Override
    public void setLoadPlan(int loadLimitNumber, List<Integer> adProviderTypes, adkit.mediation.sdk.config.strategy.LoadPlayStrategy strategy) {
        // Same as the strategy form of loadAllAds, with the arguments in a different order.
        loadAllAds(loadLimitNumber, adProviderTypes, strategy);
    }

    @Override
    public AdLoadPlayData getLoadPlayData() {
        // Returns the manager's own queue data object, so callers work on the same queues the
        // plans use.
        return getAdQueues();
    }
}
