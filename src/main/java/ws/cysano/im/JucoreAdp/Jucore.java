package ws.cysano.im.JucoreAdp;

import ws.cysano.im.JucoreAdp.AdaptorToJni.SystemContext.ISystemContext;
import ws.cysano.im.JucoreAdp.BriveTo.IBriveToCallback;
import ws.cysano.im.JucoreAdp.BriveTo.IBriveToInstance;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.ContentObject.IContentDownloader;
import ws.cysano.im.JucoreAdp.ContentObject.IContentObjectDownloadCallback;
import ws.cysano.im.JucoreAdp.ContentObject.IContentObjectUploadCallback;
import ws.cysano.im.JucoreAdp.ContentObject.IContentUploader;
import ws.cysano.im.JucoreAdp.Crypto.ICrypto;
import ws.cysano.im.JucoreAdp.Message.IMessageCallback;
import ws.cysano.im.JucoreAdp.Message.IMessageInstance;
import ws.cysano.im.JucoreAdp.PhoneNumberParser.PhoneNumberParserInstance;
import ws.cysano.im.JucoreAdp.S3Storage.IS3StorageInstance;
import ws.cysano.im.JucoreAdp.Session.ISessionCallback;
import ws.cysano.im.JucoreAdp.Session.ISessionInstance;
import ws.cysano.im.JucoreAdp.Tracer.ITracer;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieCallback;
import ws.cysano.im.JucoreAdp.WalkieTalkie.WalkieTalkieInstance;
import ws.cysano.im.JucoreAdp.stub.NativeCore;

/**
 * The app's handle on the native core: one per process. It hands out the core's instances and
 * keeps the callbacks the app gives it. The client and session callbacks come in two layers: the
 * base one set at start-up, and the one a screen registers while it is shown, which takes the
 * base one's place until unregistered.
 */
public class Jucore {
	public static boolean initDone;

	private static Jucore instance;

	/** The signed-in user, as the app last told the core. */
	public static long myUserId;
	/** The server the client last connected to. */
	public String curServer;

	private final NativeCore core;

	private IClientInstCallback baseInstCallback;
	private IClientInstCallback instCallback;
	private ISessionCallback baseSessionCallback;
	private ISessionCallback sessionCallback;
	private IMessageCallback messageCallback;
	private IContentObjectUploadCallback uploaderCallback;
	private IContentObjectDownloadCallback downloaderCallback;
	private IWalkieTalkieCallback walkieTalkieCallback;
	private IBriveToCallback briveToCallback;
	private ISystemContext systemContext;

	private Jucore() {
		core = new NativeCore();
	}

	public static synchronized Jucore getInstance() {
		if (instance == null) {
			instance = new Jucore();
		}
		return instance;
	}

	public IClientInstance getClientInstance() {
		return core.client;
	}

	public ISessionInstance getSessionInstance() {
		return core.session;
	}

	public IMessageInstance getMessageInstance() {
		return core.message;
	}

	public IBriveToInstance getBriveToInst() {
		return core.briveTo;
	}

	public PhoneNumberParserInstance getPhoneNumberParser() {
		return core.phoneNumberParser;
	}

	public WalkieTalkieInstance getWalkieTalkie() {
		return core.walkieTalkie;
	}

	public IContentUploader getContentUploader() {
		return core.uploader;
	}

	public IContentDownloader getContentDownloader() {
		return core.downloader;
	}

	public IS3StorageInstance getS3StorageInstance() {
		return core.storage;
	}

	public ITracer getTracer() {
		return core.tracer;
	}

	public ICrypto getCrypto() {
		return core.crypto;
	}

	public synchronized void setBaseInstCallback(IClientInstCallback cb) {
		baseInstCallback = cb;
	}

	public synchronized void registInstCallback(IClientInstCallback cb) {
		instCallback = cb;
	}

	public synchronized void unRegistInstCallback() {
		instCallback = null;
	}

	/** The client callback in effect: the registered one, else the base one. */
	public synchronized IClientInstCallback getInstCallback() {
		return instCallback != null ? instCallback : baseInstCallback;
	}

	public synchronized void setBaseSessionCallback(ISessionCallback cb) {
		baseSessionCallback = cb;
	}

	public synchronized void registSessionCallback(ISessionCallback cb) {
		sessionCallback = cb;
	}

	public synchronized void unRegistSessionCallback() {
		sessionCallback = null;
	}

	/** The session callback in effect: the registered one, else the base one. */
	public synchronized ISessionCallback getSessionCallback() {
		return sessionCallback != null ? sessionCallback : baseSessionCallback;
	}

	public synchronized void setBaseMessageCallback(IMessageCallback cb) {
		messageCallback = cb;
	}

	public synchronized IMessageCallback getMessageCallback() {
		return messageCallback;
	}

	public synchronized void setBaseUploaderCallback(IContentObjectUploadCallback cb) {
		uploaderCallback = cb;
	}

	public synchronized IContentObjectUploadCallback getUploaderCallback() {
		return uploaderCallback;
	}

	public synchronized void setBaseDownloaderCallback(IContentObjectDownloadCallback cb) {
		downloaderCallback = cb;
	}

	public synchronized IContentObjectDownloadCallback getDownloaderCallback() {
		return downloaderCallback;
	}

	public synchronized void setBaseWalkieTalkieCallback(IWalkieTalkieCallback cb) {
		walkieTalkieCallback = cb;
	}

	public synchronized IWalkieTalkieCallback getWalkieTalkieCallback() {
		return walkieTalkieCallback;
	}

	public synchronized void setBaseBriveToCallback(IBriveToCallback cb) {
		briveToCallback = cb;
	}

	public synchronized IBriveToCallback getBriveToCallback() {
		return briveToCallback;
	}

	public synchronized void setSystemContext(ISystemContext context) {
		systemContext = context;
	}

	public synchronized ISystemContext getSystemContext() {
		return systemContext;
	}
}
