package ws.cysano.im.JucoreAdp.stub;

import java.util.concurrent.atomic.AtomicLong;

import ws.cysano.im.JucoreAdp.BriveTo.IBriveToInstance;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.ContentObject.IContentDownloader;
import ws.cysano.im.JucoreAdp.ContentObject.IContentUploader;
import ws.cysano.im.JucoreAdp.Crypto.ICrypto;
import ws.cysano.im.JucoreAdp.Message.IMessageInstance;
import ws.cysano.im.JucoreAdp.PhoneNumberParser.PhoneNumberParserInstance;
import ws.cysano.im.JucoreAdp.S3Storage.IS3StorageInstance;
import ws.cysano.im.JucoreAdp.Session.ISessionInstance;
import ws.cysano.im.JucoreAdp.Tracer.ITracer;
import ws.cysano.im.JucoreAdp.WalkieTalkie.WalkieTalkieInstance;
import ws.cysano.im.web.WebServer;

/**
 * Stands in for the native core library (the JNI side behind Jucore): its instances, each of
 * which asks the stand-in server (CoreServer) and answers through the callbacks Jucore keeps.
 */
public class NativeCore {
	private static final AtomicLong messageIds = new AtomicLong(System.currentTimeMillis());

	public final IClientInstance client = new StubClient();
	public final ISessionInstance session = new StubSession();
	public final IMessageInstance message = new StubMessage();
	public final IBriveToInstance briveTo = new StubBriveTo();
	public final PhoneNumberParserInstance phoneNumberParser = new StubPhoneNumberParser();
	public final WalkieTalkieInstance walkieTalkie = new StubWalkieTalkie();
	public final IContentUploader uploader = new StubContentUploader();
	public final IContentDownloader downloader = new StubContentDownloader();
	public final IS3StorageInstance storage = new StubStorage();
	public final ITracer tracer = new StubTracer();
	public final ICrypto crypto = new StubCrypto();

	{
		// The app's web servers' stand-in starts with the core, as the app starts.
		WebServer.start();
	}

	/** Message ids unique on this device. */
	static long nextMessageId() {
		return messageIds.incrementAndGet();
	}
}
