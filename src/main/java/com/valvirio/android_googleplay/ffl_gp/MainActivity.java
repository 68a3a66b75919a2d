/*
 * Hosts a native game engine inside an OpenGL surface and supplies the Java services that the
 * engine calls back for. The GL thread drives the engine: onDrawFrame waits out a frame countdown
 * after any pause or resize, initializes the engine once, resumes it, forwards buffered touches
 * and renders. Static helpers let native code read files, decode message text, rasterize fonts and
 * textures, run HTTP requests and read an edit dialog's result, all through shared static fields.
 * At start-up the resource state is checked against an encrypted option file and an expansion
 * archive, and the expansion downloader is started when either is missing or invalid. Most static
 * helpers go through m_sActivity, which is set only once the first GL surface exists.
 */
package com.valvirio.android_googleplay.ffl_gp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as activity, GL renderer and download client at once. The GL callbacks run on the renderer
 * thread, while lifecycle, touch and dialog callbacks run on the UI thread, and both sides
 * synchronize on this instance around native calls.
 */
public class MainActivity extends Activity implements GLSurfaceView.Renderer, IDownloaderClient {
	/**
	 * Prefixes the message with the tag and prints it through trace. TRACE_LOG is a compile-time
	 * false constant, so as the code stands these calls never print anything.
	 */
	static public void Trace(String tag, String msg){
		if(TRACE_LOG){
			if (msg != null) {
				trace(tag + ": " + msg);
			} else {
				trace(tag + ": NULL");
			}
		}
	}

	static final boolean TRACE_LOG = false;

	/**
	 * アプリケーションのデータパスを取得
	 */
	public static String getDataPath() {
		// Returns null until onSurfaceCreated has stored the activity in m_sActivity, so callers
		// must allow for a null path early in start-up.
		if (m_sActivity != null) {
			return m_sActivity.getFilesDir().getPath();
		} else {
			return null;
		}
	}
	
	/**
	 * アプリケーションのデータパスをバイト列で取得
	 */
	public static byte[] getDataPathBytes() {
		if (m_sActivity != null) {
			// Converts with the platform default charset; the null guard mirrors getDataPath.
			return getDataPath().getBytes();
		} else {
			return null;
		}
	}
	
	/**
	 * アプリケーションのキャッシュディレクトリパス取得
	 */
	public static String getCacheDirPath() {
		if (m_sActivity != null) {
			return m_sActivity.getCacheDir().getPath();
		} else {
			return null;
		}
	}

	/**
	 * アプリケーションのキャッシュディレクトリパスをバイト列で取得
	 */
	public static byte[] getCacheDirPathBytes() {
		if (m_sActivity != null) {
			return getCacheDirPath().getBytes();
		} else {
			return null;
		}
	}
	
	/**
	 * アプリケーションのDataルートパスを取得
	 */
	public static String getStoragePath() {
		// Resolves to the expansion file directory from getOBBDataPath, not to internal storage,
		// and unlike the methods above it does not depend on m_sActivity.
		return getOBBDataPath();
	}
	/**
	 * アプリケーションのDataルートをバイト列で取得
	 */
	public static byte[] getStoragePathBytes() {
		return getStoragePath().getBytes();
	}

	//------------------------------------------

	public static Activity GetMainActivity() {
		return m_sActivity;
	}
	
	static {
		// Loads the native library when the class is first used, before any native method declared
		// below can be called.
		System.loadLibrary( "jniproxy" );
	}

	/**
	 * Number of attempts each EGL factory below makes before giving up, with 50 ms pauses between
	 * failed attempts.
	 */
	static int EGL_CREATE_RETRY_COUNT = 10;
	
	/**
	 * Set true when a window surface is created and false when the context is destroyed;
	 * onDrawFrame renders only while it is true.
	 */
	static boolean m_IsGLEnable = false;
	
	/**
	 * Holds the message of the exception caught around render, which dialog 3 shows.
	 */
	static String m_NativeErrMessage = "";
	
	/**
	 * Written in onSurfaceCreated on the GL thread, not in onCreate, so static helpers that
	 * dereference it throw a null pointer exception before the first surface exists.
	 */
	public static MainActivity m_sActivity = null;
	
	static int FPS = 30;
	/**
	 * Frames that onDrawFrame waits after a pause, a resize or a new surface before it touches the
	 * native engine again; at the nominal 30 fps, 20 frames is about 0.67 s.
	 */
	static int SUSPEND_COUNT = 20;
	/**
	 * 1000 / 30 gives about 33.3 ms per frame.
	 */
	static float FrameTime = 1000.0f / FPS;

	/**
	 * Number of touch slots that are tracked; pointers with index 2 and above are ignored by
	 * setTouchInfo and onTouchEvent.
	 */
	public static int TOUCH_COUNT_MAX = 2;
	public static int TOUCH_TYPE_NONE = -1;
	public static int TOUCH_TYPE_DOWN = 0;
	public static int TOUCH_TYPE_MOVE = 1;
	public static int TOUCH_TYPE_UP	= 2;
	
	/**
	 * Margin in pixels kept between a forwarded touch and the view edge; see adjustTouchX.
	 */
	public static float ADJUST_TOUCH_X = 12;
	public static float ADJUST_TOUCH_Y = 12;

	/**
	 * Returns 0 on success; for any other result onDrawFrame tries it again on the next frame.
	 */
	public native int init();
	public native void resume();
	public native void pause();
	public native void quit();
	public native void sizeChange( int w, int h );
	public native void render();
	public native void glrelease();
	
	/**
	 * type is one of the TOUCH_TYPE constants and cnt is the slot index, 0 or 1.
	 */
	public native void touch( int type, int cnt, float x, float y );
	public native void resetTouch();

	public native static void encode(byte[] data, int len);
	
	private GLSurfaceView m_GLSurfaceView = null;
	private MyGLConfigChooser m_GLConfigChooser = null;
	private MyGLContextFactory m_GLContextFactory = null;
	private MyGLSurfaceFactory m_GLSurfaceFactory = null;


	/**
	 * Non-null while the text-entry dialog from createEditText is on screen. onPause uses it to
	 * hide the keyboard, and onDrawFrame slows down while it is set.
	 */
	EditText m_EditText = null;
	String m_EditDefaultString = "";
	/**
	 * Result of the last text-entry dialog. It is null while a dialog is pending, which
	 * isEditTextExec treats as still running.
	 */
	String m_EditString = "";
	int m_EditStringMaxLength = 0;
	boolean m_IsEditTextExec = false;
	
	boolean m_IsInitialize = false;
	/**
	 * Stored with the width as the larger side; see onSurfaceChanged.
	 */
	int m_ViewWidth = 0;
	int m_ViewHeight = 0;
	/**
	 * Set on pause and on a new surface after init; onDrawFrame clears it once the engine has been
	 * resumed.
	 */
	boolean isSuspend = false;
	int suspendCount = 0;
	/**
	 * Cleared on pause and set by onSurfaceChanged, so onDrawFrame renders nothing until a size
	 * has reached the engine after the latest pause.
	 */
	boolean isSizeChanged = false;
	
	/**
	 * One buffered touch per slot, filled by setTouchInfo and flushed to the engine by
	 * syncTouchInfo once per frame.
	 */
	class TouchInfo {
		int Type = TOUCH_TYPE_NONE;
		float X = 0;
		float Y = 0;
	}
	
	TouchInfo[] m_TouchInfo = null;
	
	/**
	 * Rendered frames since the last forced garbage collection; reset when it reaches GC_COUNT.
	 */
	int mGcCount = 0;
	static final int GC_COUNT = 180;
	
//-----------------------------
// Website Link
//-----------------------------

	int language;

	/**
	 * Index into loadFile's language folder table and into the charset choice in decodeString.
	 * onCreate reads it from a raw resource, and native code can change it through setLanguage.
	 */
	public static int getLanguage(){
		return m_sActivity.language;
	}
	
	public static void setLanguage(int lang){
		m_sActivity.language = lang;
	}
	
	boolean keyAssign;
	int keyEvent;
	
	/**
	 * A non-zero value makes onKeyDown swallow the back key and record it in keyEvent. Zero hands
	 * the key back to the platform and drops any pending event.
	 */
	public static void assignBackButton(int assign){
		m_sActivity.keyAssign = assign != 0;
		if (assign == 0) {
			m_sActivity.keyEvent = 0;
		}
	}
	
	/**
	 * Read-and-clear, so each recorded press is reported once; bits set by several presses between
	 * polls merge into one value.
	 */
	public static int getKeyEvent(){
		int key = m_sActivity.keyEvent;
		m_sActivity.keyEvent = 0;
		
		return key;
	}
	
	public static void webToContentPage(){
		m_sActivity.runOnUiThread( new Runnable(){
			@Override
			public void run() {
				// Opens a fixed web page in whatever app handles ACTION_VIEW. It is posted to the
				// UI thread because the caller may be on the GL thread.
				m_sActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/apprecommend")) );
			}
		});
	}	
	
	public static void webTo(String url){
		m_sActivity.runOnUiThread( new Runnable(){
			@Override
			public void run() {
				// The runnable captures url, so url must stay effectively final. startActivity
				// throws on the UI thread when no app can handle the intent.
				m_sActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)) );
			}
		});
	}
//-----------------------------
//-----------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The touch slots are allocated before anything can call setTouchInfo or resetTouchInfo.
		m_TouchInfo = new TouchInfo[TOUCH_COUNT_MAX];
		for(int i=0;i<TOUCH_COUNT_MAX;i++){
			m_TouchInfo[i] = new TouchInfo();
		}
		
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		// OpenGL Viewの作成
		m_GLSurfaceView = new GLSurfaceView(this);
		
		// The custom EGL factories must be installed before setRenderer is called; each of them
		// retries creation several times.
		m_GLConfigChooser = new MyGLConfigChooser(); 
		m_GLSurfaceView.setEGLConfigChooser( m_GLConfigChooser );
		m_GLContextFactory = new MyGLContextFactory();
		m_GLSurfaceView.setEGLContextFactory( m_GLContextFactory );
		m_GLSurfaceFactory = new MyGLSurfaceFactory();
		m_GLSurfaceView.setEGLWindowSurfaceFactory( m_GLSurfaceFactory );
		
		// Starts the GL thread; from here on onSurfaceCreated, onSurfaceChanged and onDrawFrame
		// run on that thread, not on the UI thread.
		m_GLSurfaceView.setRenderer(this);
		
		setContentView(m_GLSurfaceView);
		
		{
			// 言語取得.
			InputStream in = null;
			// Only the first byte of the language resource is used, as a signed value.
			byte[] data = new byte[1];

			try {
				in = getResources().openRawResource(R.raw.language);
				in.read(data);
				language = data[0];
			} catch (Exception e) {
				// Any failure, including a missing resource, falls back to index 0.
				language = 0;
			} finally {
				try {
					// in is still null if opening failed; close then throws, and the exception is
					// ignored.
					in.close();
				} catch (Exception e) {
				}
				in = null;
			}
		}
		
		// Checks the data files and starts the download flow if they are not valid. This runs
		// before onResume, so the downloader stub created here already exists when onResume
		// connects it.
		DownloadResource(false);
	}

	//-----------------------------

	@Override
	protected void onDestroy() {
		// Shuts the native engine down before the activity is torn down.
		quit();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Stops the GL thread first, so no frame is rendering while the native engine is paused
		// below.
		m_GLSurfaceView.onPause();
		super.onPause();
		
		if(m_EditText!=null)
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_EditText.getWindowToken(), 0);
		}
		
		// Locks the same monitor that onDrawFrame holds while it calls into the engine.
		synchronized(this){
			pause();
			
			// After a pause nothing renders until a new size arrives and SUSPEND_COUNT frames have
			// passed; then onDrawFrame resumes the engine.
			isSizeChanged = false;
			isSuspend = true;
			suspendCount = SUSPEND_COUNT;
		}
	}
	
	@Override
	protected void onResume() {
		// The stub exists only once a download has been set up; connecting it lets the download
		// service report progress and state to this activity.
		if (m_DownloaderClientStub != null) {
			m_DownloaderClientStub.connect(this);
		}
		super.onResume();
		m_GLSurfaceView.onResume();
	}	

	@Override
	protected void onStop() {
        // Pairs with the connect in onResume.
        if (m_DownloaderClientStub != null) {
            m_DownloaderClientStub.disconnect(this);
        }
		super.onStop();
	}

	/**
	 * Set by appEnd and by a render failure; while it is set, onDrawFrame returns at once.
	 */
	boolean end;
	
	@Override
	public void finish(){
		if (!IsResourceDLExec()) {
			showDialog(0);
		}
	}

	// Newer platforms no longer end a back press in finish(), so it is called here to ask before closing.
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Sets end first so the GL thread stops drawing, then finishes the activity and exits the
	 * process.
	 */
	public void appEnd() {
		end = true;
		
		super.finish();
		System.exit(0);
	}
	
	/**
	 * Builds the dialogs shown through showDialog: 0 asks before closing, 1 reports a failed
	 * archive read, 2 offers to repair the data by downloading again, and 3 shows a native render
	 * error. Any other id yields null. Every positive answer except the one on dialog 2 ends the
	 * app through appEnd.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);

			// String.
			dlg.setTitle( getString( R.string.CLOSE_APP_TITLE ) );
			dlg.setMessage( getString( R.string.CLOSE_APP ) );
			
			dlg.setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						appEnd();
					}
			});
			// Declining leaves the app running; the dialog simply closes.
			dlg.setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			return dlg.create();
		}else if(id == 1){
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);

			// String.
			dlg.setTitle( "終了確認" );
			dlg.setMessage( "data.zipの読み込みに失敗しました。" );
			
			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						appEnd();
					}
			});
			return dlg.create();
		
		}else if (id == 2) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);

			// String.
			dlg.setTitle( getString( R.string.DOWNLOAD_TITLE ) );
			dlg.setMessage( "データを再ダウンロードし、データの修復を行います。現在のセーブデータは継続してご使用いただけます。\n\nダウンロードを開始しますか？" );
			
			dlg.setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						synchronized (this) {
							reStartDownloadResource();
						}
					}
			});
			dlg.setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			return dlg.create();		
		}else if (id == 3) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);

			// String.
			dlg.setTitle( "Error" );
			dlg.setMessage(m_NativeErrMessage);
			
			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						appEnd();
					}
			});
			return dlg.create();
		}
		
		return null;
	}
	
	/**
	 * Native code calls this off the UI thread, so showing dialog 2 is posted to the UI thread.
	 */
	public static void startDownload(){
		m_sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_sActivity.showDialog(2);
			}
		});
	}

	/**
	 * Stops the engine and clears m_IsInitialize, so the next onDrawFrame that passes the
	 * countdown calls init again. DownloadResource(true) then discards any earlier success and
	 * shows the download prompt.
	 */
	void reStartDownloadResource(){
		synchronized (this) {
			quit();
			m_IsInitialize = false;
			DownloadResource(true);
		}
	}

	//-----------------------------

	public void resetTouchInfo(){
		// Marks every slot empty; onDrawFrame calls this before resuming, so touches buffered
		// during a pause are dropped.
		for(int i=0;i<TOUCH_COUNT_MAX;i++){
			m_TouchInfo[i].Type = TOUCH_TYPE_NONE;
			m_TouchInfo[i].X = 0;
			m_TouchInfo[i].Y = 0;
		}
	}
	
	public void setTouchInfo(int type,int count,float x,float y){
		// Slot indices outside 0 to TOUCH_COUNT_MAX - 1 are ignored.
		if(count<0 || count >= TOUCH_COUNT_MAX)return;

		TouchInfo info = m_TouchInfo[count];
		
		// An UP always replaces the buffered type, while a DOWN or MOVE fills only an empty slot.
		// So a DOWN then a MOVE within one frame is sent as a DOWN at the MOVE's position, and a
		// DOWN then an UP is sent as an UP.
		if(type==TOUCH_TYPE_UP || info.Type==TOUCH_TYPE_NONE){
			info.Type = type;
			info.X = x;
			info.Y = y;
		}else{
			info.X = x;
			info.Y = y;
		}
	}
	
	/**
	 * Sends each non-empty slot to the engine with its slot index and then empties all slots, so
	 * each buffered touch is delivered once per frame; onDrawFrame calls it under the lock.
	 */
	public void syncTouchInfo(){
		for(int i=0;i<TOUCH_COUNT_MAX;i++){
			TouchInfo info = m_TouchInfo[i];
			
			if(info.Type != TOUCH_TYPE_NONE){
				touch(info.Type,i,info.X,info.Y);
			}
		}
		
		resetTouchInfo();
	}

	//-----------------------------

	public float adjustTouchX( float x ) {
		// Clamps x into the range from ADJUST_TOUCH_X to width - ADJUST_TOUCH_X. With a 1280-wide
		// view, x = 3 becomes 12 and x = 1275 becomes 1268. Before the first onSurfaceChanged the
		// width is 0, and every x becomes -12.
		return Math.min( Math.max( x, ADJUST_TOUCH_X ), m_ViewWidth-ADJUST_TOUCH_X );
	}
	
	public float adjustTouchY( float y ) {
		return Math.min( Math.max( y, ADJUST_TOUCH_Y ), m_ViewHeight-ADJUST_TOUCH_Y );
	}
	
	/**
	 * Touches go straight to the native touch method on the UI thread, not through setTouchInfo;
	 * only the first two pointers are forwarded, as slots 0 and 1.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// getAction includes the pointer index bits, so only the exact action values listed here
		// match; the POINTER_2 cases cover the second finger going down or up.
		switch( e.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			{
				float touchX = e.getX(0);
				float touchY = e.getY(0);
				float x = adjustTouchX( touchX );
				float y = adjustTouchY( touchY );
				touch( TOUCH_TYPE_DOWN, 0, x, y );
			}
			break;
			
		case MotionEvent.ACTION_POINTER_2_DOWN:
			if ( e.getPointerCount() == 2 ) {
				float touchX = e.getX(1);
				float touchY = e.getY(1);
				float x = adjustTouchX( touchX );
				float y = adjustTouchY( touchY );
				touch( TOUCH_TYPE_DOWN, 1, x, y );
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			// A move reports every tracked pointer, bounded by both the event's pointer count and
			// the slot count.
			for ( int i = 0; i < e.getPointerCount() && i < TOUCH_COUNT_MAX; i++ ) {
				float touchX = e.getX(i);
				float touchY = e.getY(i);
				float x = adjustTouchX( touchX );
				float y = adjustTouchY( touchY );
				touch( TOUCH_TYPE_MOVE, i, x, y );
			}
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			if ( e.getPointerCount() == 2 ) {
				float touchX = e.getX(1);
				float touchY = e.getY(1);
				float x = adjustTouchX( touchX );
				float y = adjustTouchY( touchY );
				touch( TOUCH_TYPE_UP, 1, x, y );
			}
			break;
		case MotionEvent.ACTION_UP:
			{
				// Ends both slots. Slots beyond the event's pointer count get an UP at (0, 0), so
				// the engine sees every touch released when the last finger lifts.
				int cnt = e.getPointerCount();
				for ( int i = 0; i < TOUCH_COUNT_MAX; i++ ) {
					float x = 0;
					float y = 0;
					if ( i < cnt ) {
						float touchX = e.getX(i);
						float touchY = e.getY(i);
						x = adjustTouchX( touchX );
						y = adjustTouchY( touchY );
					}
					touch( TOUCH_TYPE_UP, i, x, y );
				}
			}
			break;
		}
		// Always reports the event as consumed.
		return true;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		boolean ret = false;
		// When the back key is assigned, a press sets bit 0x02 in keyEvent for getKeyEvent and
		// returns false without calling the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && keyAssign) {
			ret = false;
			keyEvent |= 0x02;
		}else{
			ret = super.onKeyDown(keyCode, e);
		}
		return ret;
	}

	public void onSurfaceCreated( GL10 gl, EGLConfig config ) {
		// The first surface is the point at which static helpers can reach the activity.
		m_sActivity = this;
		// A new surface after init means the app is coming back, so the engine is resumed through
		// the suspend path once the frame countdown ends.
		if ( m_IsInitialize ) {
			isSuspend = true;
			suspendCount = SUSPEND_COUNT;
		}
	}

	public void onSurfaceChanged( GL10 gl, int width, int height ) {
		// The width is kept as the larger side: a 720x1280 surface and a 1280x720 surface are both
		// passed to the engine as 1280x720.
		m_ViewWidth = width;
		m_ViewHeight = height;
		if ( height>width ) {
			m_ViewWidth = height;
			m_ViewHeight = width;
		}
			
		// Holds the same monitor as onPause and onDrawFrame while the engine is resized.
		synchronized(this){			
			sizeChange( m_ViewWidth, m_ViewHeight );
			Trace( "onSurfaceChanged", "W=" + width + ",H=" + height );

		}

		isSizeChanged = true;
		
		// A resize after init restarts the countdown, which delays rendering by SUSPEND_COUNT
		// frames.
		if ( m_IsInitialize ) {
			suspendCount = SUSPEND_COUNT;
		}
		
	}

	/**
	 * Runs once per frame on the GL thread and is the only place where the engine is initialized,
	 * resumed and rendered.
	 */
	public void onDrawFrame( GL10 gl ) {
		if (end) {
			return;
		}
		
		if (m_sActivity == null) {
			return;
		}
		
		// ダウンロードチェック
		if (!IsResourceDLSuccess()) {
			// A failed or declined download ends the app. While a download is running, frames keep
			// coming and the countdown below still runs.
			if (IsResourceDLError()) {
				appEnd();
			} else if (IsResourceDLExec()) {
				//システムのフレームレート定義に従い継続描画
			}
		}
		
		// Counts down on every frame, including frames that return early. After onPause sets it to
		// 20, the 20th frame is the first to reach 0 and get past this point, and every later
		// frame does too.
		suspendCount--;
		
		if (suspendCount <= 0){
			synchronized( this ) {
				if ( !m_IsInitialize ) {
					// A non-zero result leaves m_IsInitialize false, so init is tried again on the
					// next frame.
					if ( init() != 0 ) {
						// 初期化に失敗
						return;
					}
					m_IsInitialize = true;
					m_fpsCheckFrameTime = getCurrentFrame();
				}
				
				// Nothing renders until onSurfaceChanged has reported a size since the last pause.
				if ( !isSizeChanged ) {
					return;
				}
				
				if( !m_IsGLEnable ){
					return;
				}
				
				// Resume path, entered after onPause or after a new surface once the countdown is
				// over.
				if (isSuspend){
					//一時停止のメモリタイミング調整用
					try{ Thread.sleep(50); }catch(Exception e){}

					KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					// While the lock screen is up the engine stays paused, and this check repeats
					// on every frame until the lock screen is gone.
					if ( keyguardManager.inKeyguardRestrictedInputMode() ) {
						// 復帰処理を行わない
						return;
					}						
					
					isSuspend = false;
					resetTouchInfo();
					resume();
				}

				// Buffered touches are flushed before render, so this frame sees them.
				syncTouchInfo();
				
				// A Java exception out of render stops all further drawing and shows dialog 3 with
				// its message on the UI thread; the app ends when the user confirms.
				try{
				render();
				}catch( Exception e ) {
					end = true;
					m_NativeErrMessage = e.getMessage();
					this.runOnUiThread( new Runnable() {
						@Override
						public void run() {
							showDialog(3);
						}
					});
				}

				// GC
				if (++mGcCount >= GC_COUNT) {
					// Forces a collection once every GC_COUNT rendered frames, which is about
					// every 6 s at 30 fps.
					mGcCount = 0;
					System.gc();
				}
			}	// synchronized
			
			
			// While the text-entry dialog is open, each frame also sleeps 50 ms, outside the lock,
			// which slows the GL thread.
			if(m_EditText!=null){
				try{Thread.sleep(50);}catch(Exception e){}
			}
			
		}
	}

	static boolean existDirectory(final String dirName) {
		File dir = new File(dirName);
		return dir.isDirectory() && dir.exists();
	}

	static boolean makeDirectory(final String dirName) {
		File dir = new File(dirName);
		// Also creates missing parent directories; returns false if the directory already exists
		// or cannot be made.
		return dir.mkdirs();
	}
	
	static boolean existFile(final String filename) {
		File file = new File(filename);
		return file.isFile() && file.exists();
	}

	/**
	 * Returns true at once for an existing regular file. Otherwise it creates an empty file and
	 * returns false on any failure, including a missing parent directory.
	 */
	static private boolean makeFile(final String filename) {
		if(existFile(filename)) {
			return true;
		}
		
		File file = new File(filename);
		boolean ret = false;
		
		try{
			ret = file.createNewFile();
		}catch(Exception e) {
			// エラー発生
		}
		
		return ret;
	}

	/**
	 * The path is relative to the expansion data directory from getStoragePath; returns null when
	 * the file is missing or unreadable.
	 */
	static byte[] loadFileEntry(final String filename){
		byte[] data = null;
		
		InputStream in = null;
		
		try{
			String path = getStoragePath() + "/" + filename;
			in = new FileInputStream(path);
			// For a local file, available() gives the remaining length, so a single read fills the
			// buffer.
			data = new byte[in.available()];
			in.read(data);
		}catch(Exception e){
			data = null;
		}finally{
			try{
				in.close();
			}catch(Exception ex){}
			in = null;
		}
		
		return data;
	}

	/**
	 * Looks for filename in the current language's folder first and falls back to the shared files
	 * folder. .msd files whose name does not start with 'e' are converted by decodeString.
	 */
	public static byte[] loadFile(String filename){
		byte[] data = null;
		
		// Indexed by language, so language must stay within 0 to 8. With language 1, "msg.msd" is
		// first looked up as en.lproj/msg.msd and then as files/msg.msd.
		String[] lang = { "ja","en","fr","de","it","es","zh_CN","zh_TW","ko" };

		// ext keeps the dot, as in ".msd"; a name without a dot gets an empty extension and is
		// never decoded.
		int p = filename.lastIndexOf('.');
		if(p==-1) p = filename.length();
		String ext = filename.substring(p);
		
		if(data==null) data = loadFileEntry(lang[m_sActivity.language] + ".lproj/" + filename);

		if(data==null) data = loadFileEntry("files/" + filename);
		
		if (data != null && ext.equals(".msd") && filename.charAt(0) != 'e') {
			data = decodeString(data);
		}
		return data;
	}

	/**
	 * Rewrites a message table into UTF-8. The header and the 12-byte entry table are kept, each
	 * entry's string offset is pointed at the string's new location, and every page string is
	 * re-encoded and null-terminated, with one extra zero after each message's pages. Returns null
	 * for a malformed file.
	 */
	public static byte[] decodeString(byte[] file) {
		byte[] ret;
		// Language indices 6 and 7 (zh_CN and zh_TW in loadFile) return the input unchanged. Index
		// 0 is read as Shift-JIS and every other index as windows-1252.
		if (m_sActivity.language == 6 || m_sActivity.language == 7) {
			ret = file;
		} else {
			String encode;
			if (m_sActivity.language == 0)
				encode = "SJIS";
			else
				encode = "windows-1252";

			if (file.length < 16) {
				return null;
			}
			// The message count is a little-endian 32-bit value at byte 8 of the 16-byte header.
			// The entries must fit in 12-byte slots in the rest of the file, so a 100-byte file
			// allows at most 7 messages.
			int num_msg = (file[8] & 0xFF) | ((file[9] & 0xFF) << 8) | ((file[10] & 0xFF) << 16) | ((file[11] & 0xFF) << 24);
			if (num_msg < 0 || num_msg > (file.length - 16) / 12) {
				return null;
			}

			// Starts at twice the input size because re-encoding can make text longer;
			// ensureCapacity enlarges the buffer when needed.
			byte[] data = new byte[file.length * 2];

			// Copies the header and table unchanged; only each entry's string offset is rewritten
			// below.
			System.arraycopy(file, 0, data, 0, 16 + num_msg * 12);

			int pSrc = 16;
			int pDest = 16;
			// Converted strings are packed right after the table: with 2 messages, the first
			// string starts at 16 + 2 * 12 = 40.
			int pStr = 16 + num_msg * 12;

			for (int i = 0; i < num_msg; ++i) {
				// Stores this message's new string offset, little-endian, at entry byte 8.
				data[pDest + 8 + 0] = (byte) (pStr >> 0);
				data[pDest + 8 + 1] = (byte) (pStr >> 8);
				data[pDest + 8 + 2] = (byte) (pStr >> 16);
				data[pDest + 8 + 3] = (byte) (pStr >> 24);
				// Entry byte 4 is the page count, and entry bytes 8 to 11 hold the little-endian
				// source offset of the message's first string; the pages follow one another, each
				// ending at a zero byte.
				int num_pages = file[pSrc + 4];
				int pSrcStr = (file[pSrc+8+0]&0xFF) | ((file[pSrc+8+1]&0xFF)<<8) | ((file[pSrc+8+2]&0xFF)<<16) | ((file[pSrc+8+3]&0xFF)<<24);

				for (int j = 0; j < num_pages; ++j) {
					byte[] str;
					int size;
					if (pSrcStr < 0 || pSrcStr >= file.length) {
						return null;
					}
					// Scans to the terminating zero; a string that runs to the end of the file
					// without one makes the whole decode fail.
					for (size = 0; pSrcStr + size < file.length && file[pSrcStr + size] != 0; size++);
					if (pSrcStr + size >= file.length) {
						return null;
					}

					try {
						// If the charset is unsupported, the string becomes one zero byte,
						// followed by the terminator written below.
						str = new String(file, pSrcStr, size, encode).getBytes("UTF-8");
					} catch (Exception e) {
						str = new byte[1];
					}
					data = ensureCapacity(data, pStr + str.length + 1);
					System.arraycopy(str, 0, data, pStr, str.length);
					data[ str.length + pStr ] = 0;
					pSrcStr += size + 1;
					pStr += str.length + 1;
				}
				// The extra zero marks the end of this message's pages.
				data = ensureCapacity(data, pStr + 1);
				data[pStr] = 0;
				pStr++;
				pSrc += 12;
				pDest += 12;
			}
			trace("decodeString " + num_msg);
			// Trims the work buffer to the bytes actually written.
			ret = new byte[pStr];
			System.arraycopy(data, 0, ret, 0, pStr);
		}
		return ret;
	}

	/**
	 * Grows to the larger of the requested size and double the current length: a 100-byte buffer
	 * asked for 150 becomes 200, and asked for 250 it becomes 250.
	 */
	private static byte[] ensureCapacity(byte[] buf, int required) {
		if (required <= buf.length) {
			return buf;
		}
		byte[] grown = new byte[Math.max(required, buf.length * 2)];
		System.arraycopy(buf, 0, grown, 0, buf.length);
		return grown;
	}

	/**
	 * Creates or overwrites an internal save file of size bytes filled with the repeating pattern
	 * 0, 1, ... 255, 0, ...; for example, a size of 300 ends with bytes 0 to 43. Returns false
	 * when the activity is not yet set or writing fails.
	 */
	static public boolean createSaveFile(String filename, int size) {
		boolean result = false;
		FileOutputStream out = null;
		String dataPath = getDataPath();
		
		if ( dataPath != null ) {
			dataPath += "/" + filename;
		} else {
			return false;
		}
		
		// openFileOutput with the bare name writes into the same files directory that dataPath
		// points into.
		if( existFile( dataPath ) || makeFile( dataPath )) {

			try {
				out = m_sActivity.openFileOutput( filename, Activity.MODE_PRIVATE );
			
				byte[] data = new byte[ size ];
				for ( int i = 0; i < size; ++i ) {
					data[i] = (byte)i;
				}
				out.write( data );
				result = true;
			} catch( Exception e ) {
			} finally {
				if ( out != null ) {
					try {
						out.close();
					} catch( Exception e ) {
					}
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Reads a whole file from the app's internal files directory; returns null when it is missing
	 * or unreadable.
	 */
	static public byte[] readSaveFile(String filename) {
		byte[] data = null;
		FileInputStream in = null;
		try {
			in = m_sActivity.openFileInput(filename);
			data = new byte[in.available()];
			in.read(data);
		} catch (Exception e) {
			data = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		return data;
	}

	/**
	 * Replaces the file's contents; returns true only when the whole write succeeded.
	 */
	static public boolean saveSaveFile(String filename,byte[] data) {
		boolean ret = false;
		FileOutputStream out = null;
		try {
			out = m_sActivity.openFileOutput(filename, Activity.MODE_PRIVATE);
			out.write(data);
			ret = true;
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns null when the file under the expansion data directory cannot be read, and also on
	 * any I/O failure.
	 */
	static public byte[] readStorageFile(String filename){
		byte[] data = null;

		String path = getStoragePath() + "/" +  filename;

		boolean isExistFile = false;
		FileInputStream in = null;
		try {
			File file = new File(path);
			if (file.canRead()) {
				isExistFile = true;
				in = new FileInputStream(file);
				data = new byte[in.available()];
				in.read(data);
			}
		} catch (Exception e) {
			data = null;

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		return (isExistFile)?data:null;
	}

	public static void trace(String text){
		System.out.println(text);
	}
	
	// 現在時刻(ミリ秒)を取得
	public static long getCurrentFrame(){
		return System.currentTimeMillis();
	}
	
	/**
	 * These heap figures, in bytes, come from the Java runtime, not from native memory.
	 */
	public static long getTotalMemory(){
		Runtime rt = Runtime.getRuntime();
		long ret = 0;
		if (rt != null) {
			ret = rt.totalMemory();
		}
		return ret;
	}
	public static long getFreeMemory(){
		Runtime rt = Runtime.getRuntime();
		long ret = 0;
		if (rt != null) {
			ret = rt.freeMemory();
		}
		return ret;
	}
	public static long getMaxMemory(){
		Runtime rt = Runtime.getRuntime();
		long ret = 0;
		if (rt != null) {
			ret = rt.maxMemory();
		}
		return ret;
	}

	//-----------------------------
	// FPS設定のための矯正メソッド
	//-----------------------------

	double m_fpsCheckFrameTime;
	
	/**
	 * Returns the time in ticks of 1/30 s (milliseconds * 3 / 100), yielding in a busy loop until
	 * the tick differs from prevFrame. At 1000 ms the tick is 30, and tick 31 starts at 1034 ms.
	 */
	public static long getCurrentFrame(long prevFrame){
		long time = System.currentTimeMillis() * 3 / 100;

		while(time==prevFrame){
			try{Thread.yield();}catch(Exception e){}
			time = System.currentTimeMillis() * 3 / 100;
		}

		return time;
	}
	
	/**
	 * Picks the first EGL config with at least an 8-bit colour buffer and a 16-bit depth buffer,
	 * since eglChooseConfig treats these sizes as minimums.
	 */
	class MyGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
		
		public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display ) {
			EGLConfig config = null;
			int cnt = EGL_CREATE_RETRY_COUNT;
			boolean isCheck = false;
			while ( !isCheck && cnt > 0 ) {
				try {
					int[] spec = {
							EGL10.EGL_BUFFER_SIZE, 8,
							EGL10.EGL_DEPTH_SIZE, 16,
							EGL10.EGL_NONE,
					};
					
					EGLConfig[] configs = new EGLConfig[1];
					int[] num = new int[1];
					
					// A failed call goes through finally, which sleeps 50 ms and uses up one
					// attempt.
					if ( !egl.eglChooseConfig( display, spec, configs, 1, num ) ) {
						isCheck = false;
						continue;
					}
					
					config = configs[0];
					isCheck = ( config != null );
					// Returning inside try still runs finally, which counts the attempt. If no
					// config matched, configs[0] stays null and null is returned.
					return config;
				} catch( Throwable e ) {
					try{ Thread.sleep(50); }catch(Exception ex){}
				} finally {
					if ( !isCheck ) {
						try{ Thread.sleep(50); }catch(Exception e){}
					}
					cnt--;
				}
			}
			// Reached only when every attempt failed or threw; config is then null.
			return config;
		}
		
	}

	class MyGLContextFactory implements GLSurfaceView.EGLContextFactory {
		
		/**
		 * Creates a context with no shared context and no attribute list, retrying up to
		 * EGL_CREATE_RETRY_COUNT times; if no context can be made, the app is ended.
		 */
		public EGLContext createContext( EGL10 egl, EGLDisplay display, EGLConfig eglConfig ) {
			EGLContext context = null;
			boolean isCheck = false;
			int cnt = EGL_CREATE_RETRY_COUNT;
			while ( !isCheck && cnt > 0 ) {
				try {
					context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, null);
					// continue also passes through finally, so every failed attempt sleeps 50 ms
					// and decrements cnt; an attempt that throws sleeps twice.
					if ( context == null || context == EGL10.EGL_NO_CONTEXT ) {
						isCheck = false;
						continue;
					}
					isCheck = true;
				} catch( Throwable e ) {
					try{ Thread.sleep(50); }catch(Exception ex){}
				} finally {
					if ( !isCheck ) {
						try{ Thread.sleep(50); }catch(Exception e){}
					}
					cnt--;
				}
			}
			if ( context == null || context == EGL10.EGL_NO_CONTEXT ) {
				MainActivity.this.appEnd();
			}
				
			return context;
		}

		/**
		 * m_IsGLEnable is cleared first so onDrawFrame stops rendering, and the engine releases
		 * its GL objects only if it was initialized.
		 */
		public void destroyContext( EGL10 egl, EGLDisplay display, EGLContext context ) {
			m_IsGLEnable = false;
			if ( MainActivity.this.m_IsInitialize ) {
				MainActivity.this.glrelease();
			}
			egl.eglDestroyContext( display, context );
		}
	}

	class MyGLSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
		/**
		 * Uses the same retry scheme as createContext; a successful surface is what enables
		 * rendering through m_IsGLEnable.
		 */
		public EGLSurface createWindowSurface( EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow ) {
			EGLSurface surface = null;
			boolean isCheck = false;
			int cnt = EGL_CREATE_RETRY_COUNT;
			while ( !isCheck && cnt > 0 ) {
				try {
					surface = egl.eglCreateWindowSurface( display, config, nativeWindow, null );
					if ( surface == null || surface == EGL10.EGL_NO_SURFACE ) {
						isCheck = false;
						continue;
					}
					m_IsGLEnable = true;
					isCheck = true;
				} catch( Throwable e ) {
					try{ Thread.sleep(50); }catch(Exception ex){}
				} finally {
					if ( !isCheck ) {
						try{ Thread.sleep(50); }catch(Exception e){}
					}
					cnt--;
				}
			}
			if ( surface == null || surface == EGL10.EGL_NO_SURFACE ) {
				MainActivity.this.appEnd();
			}
			return surface;
		}
		
		public void destroySurface( EGL10 egl, EGLDisplay display, EGLSurface surface ) {
			egl.eglDestroySurface( display, surface );
		}
	}

	public static void playSound( int type, String assetName, boolean isLoop ) {
	}
	
	public static void stopSound( int type ) {
	}
	
	public static void pauseSound( int type, int ms ) {
	}

	public static void setSoundVolume( int type, float volume ) {
	}

	public static int getSoundState( int type ) {
		return 0;
	}

	/**
	 * Called from the GL thread. It resets the result fields, posts the dialog to the UI thread
	 * and returns at once; the caller polls isEditTextExec and reads getEditText once it turns
	 * false.
	 */
	public static void createEditText( String defaultString, int max ) {
		m_sActivity.m_EditDefaultString = defaultString;
		// A null result makes isEditTextExec true straight away, before the dialog exists on the
		// UI thread.
		m_sActivity.m_EditString = null;
		m_sActivity.m_EditStringMaxLength = max;
		try{Thread.sleep(10);}catch(Exception e){};
		
		m_sActivity.runOnUiThread( new Runnable() {
			public void run() {
				final AlertDialog.Builder alert = new AlertDialog.Builder(m_sActivity);

				final EditText edit = new EditText(m_sActivity);
				edit.setText(defaultString, TextView.BufferType.NORMAL);
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				// Caps the input at max characters.
				edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(m_sActivity.m_EditStringMaxLength)});
				edit.setWidth(100);
				m_sActivity.m_EditText = edit;

				alert.setView(edit);
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// OK returns the typed text, while Cancel and a back-key dismissal return
						// the default string instead.
						m_sActivity.m_EditString = m_sActivity.m_EditText.getText().toString();
						m_sActivity.m_EditText = null;
						m_sActivity.m_IsEditTextExec = false;
						try{Thread.sleep(10);}catch(Exception e){};
					}
				}); 
				
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						m_sActivity.m_EditString = m_sActivity.m_EditDefaultString;
						m_sActivity.m_EditText = null;
						m_sActivity.m_IsEditTextExec = false;
						try{Thread.sleep(10);}catch(Exception e){};
					}
				});

				alert.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						m_sActivity.m_EditString = m_sActivity.m_EditDefaultString;
						m_sActivity.m_EditText = null;
						m_sActivity.m_IsEditTextExec = false;
						try{Thread.sleep(10);}catch(Exception e){};
					}
				} );

				alert.setOnKeyListener( new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean result = false;
						// Swallows the search key while the dialog is up; all other keys get the
						// normal handling.
						if( keyCode == KeyEvent.KEYCODE_SEARCH ) {
							result = true;
						}
						return result;
					}
				} );
				
				// Stays set until one of the listeners above clears it.
				m_sActivity.m_IsEditTextExec = true;
				alert.show();			
			}
		} );
	}

	public static boolean isEditTextExec() {
		// Stays true while the dialog is pending or open: the running flag, an attached EditText
		// or a null result each keeps it true.
		return m_sActivity.m_IsEditTextExec || m_sActivity.m_EditText != null || m_sActivity.m_EditString == null;
	}

	public static String getEditText() {
		return m_sActivity.m_EditString;
	}
	
	
	// 現在のコネクト状況.
	public static boolean m_IsConnecting = false;
	/**
	 * Request state shared by http2data and http2data_c and read by the polling getters below.
	 * Only one request works at a time, because a new call resets these fields while an earlier
	 * thread may still write them.
	 */
	public static boolean m_IsConnectError = false;
	public static boolean m_ConnectSuccess = false;
	public static byte[] m_ConnectBuffer = null;
	public static String	m_ConnectPath = null;
	public static String	m_ConnectPost = null;

	/**
	 * 接続完了判定
	 * @return
	 */
	public static boolean isConnecting() {
		return m_IsConnecting;
	}
	public static boolean isConnectError() {
		return m_IsConnectError;
	}
	public static boolean isConnectSuccess() {
		return m_ConnectSuccess;
	}

	/**
	 * 接続結果の取得
	 * @return
	 */
	public static byte[] getConnectResultBuffer() {
		return m_ConnectBuffer;
	}

	/**
	 * httpデータ取得
	 */
	public static void http2data(String path, String post) {
		// Clears the previous result so a polling caller does not read stale data.
		m_IsConnecting = false;
		m_IsConnectError = false;
		m_ConnectSuccess = false;
		m_ConnectBuffer = null;

		// The worker thread reads the path and body from these static fields.
		m_ConnectPath = path;
		m_ConnectPost = post;
		MainActivity.Trace(path, post);

		Thread thr = new Thread(new Runnable() {
			public void run() {
				// 通信実行中
				InputStream in = null;
				HttpURLConnection hc = null;
				OutputStream out = null;
				ByteArrayOutputStream bOut = null;

				try {
					// 現在のコネクト状況.
					m_IsConnecting = true;

					// URL作成
					URL url = new URL(m_ConnectPath);

					// 通信接続開始する
					hc = (HttpURLConnection) url.openConnection();

					// A non-empty body sends a form-encoded POST; a null or empty body uses GET.
					if ((m_ConnectPost != null)
							&& (m_ConnectPost.length() > 0)) {
						// POST で接続
						hc.setRequestMethod("POST");
						hc.setDoOutput(true);
						hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

						// POSTデータを送る
						out = hc.getOutputStream();
						// The body bytes use the platform default charset.
						out.write(m_ConnectPost.getBytes());

						// 閉じる
						out.close();
						out = null;

					} else {
						// GET で接続
						hc.setRequestMethod("GET");
					}

					// 接続開始
					hc.connect();

					in = hc.getInputStream();

					byte[] writeBuff = new byte[1024];
					bOut = new ByteArrayOutputStream();
					int size = 0;
					// Reads the whole response into memory in 1 KB chunks.
					while ((size = in.read(writeBuff)) > 0) {
						bOut.write(writeBuff, 0, size);
					}

					// 閉じる
					bOut.close();
					in.close();

					// 切断
					hc.disconnect();

					byte[] outBuff = bOut.toByteArray();

					// 保存
					m_ConnectSuccess = true;
					m_ConnectBuffer = outBuff;

				}catch(Exception e){
					try {
						if (bOut != null) {
							bOut.close();
						}
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
						if (hc != null) {
							hc.disconnect();
						}
					} catch (Exception e2) {
					}
					// Any failure, including an HTTP error status (for which getInputStream
					// throws), ends with the error flag set.
					m_IsConnectError = true;
				} finally {
					// Cleared in every outcome, after the success or error flag has been set.
					m_IsConnecting = false;
				}
			}
		});
		// Set before the thread starts, so a poll right after this call already sees a request in
		// progress.
		m_IsConnecting = true;
		thr.start();
	}

	/**
	 * httpデータ取得（文字コードUTF-8）
	 */
	public static void http2data_c(String path, String post) {

		// Follows the same request flow as http2data and shares its static result fields.
		m_IsConnecting = false;
		m_IsConnectError = false;
		m_ConnectSuccess = false;
		m_ConnectBuffer = null;

		m_ConnectPath = path;
		m_ConnectPost = post;
		MainActivity.Trace(path, post);

		Thread thr = new Thread(new Runnable() {
			public void run() {
				// 通信実行中
				InputStream in = null;
				HttpURLConnection hc = null;
				OutputStream out = null;
				ByteArrayOutputStream bOut = null;

				try {
					// 現在のコネクト状況.
					m_IsConnecting = true;

					// URL作成
					URL url = new URL(m_ConnectPath);

					// 通信接続開始する
					hc = (HttpURLConnection) url.openConnection();

					if ((m_ConnectPost != null)
							&& (m_ConnectPost.length() > 0)) {
						// POST で接続
						hc.setRequestMethod("POST");
						hc.setDoOutput(true);
						hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

						// POSTデータを送る
						out = hc.getOutputStream();
						out.write(m_ConnectPost.getBytes());

						// 閉じる
						out.close();
						out = null;

					} else {
						// GET で接続
						hc.setRequestMethod("GET");
					}

					// 接続開始
					hc.connect();

					in = hc.getInputStream();

					byte[] writeBuff = new byte[1024];
					bOut = new ByteArrayOutputStream();
					int size = 0;
					while ((size = in.read(writeBuff)) > 0) {
						bOut.write(writeBuff, 0, size);
					}

					// 閉じる
					bOut.close();
					in.close();

					// 切断
					hc.disconnect();

					byte[] outBuff = bOut.toByteArray();

					// 保存
					m_ConnectSuccess = true;
					m_ConnectBuffer = outBuff;
				} catch (Exception e) {
					try {
						if (bOut != null) {
							bOut.close();
						}
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
						if (hc != null) {
							hc.disconnect();
						}
					} catch (Exception e2) {
					}
					m_IsConnectError = true;
				} finally {
					m_IsConnecting = false;
				}
			}
		});
		m_IsConnecting = true;
		thr.start();
	}

	/**
	 * RawData取得
	 */
	
	public static int GetRawResourceID( int _id ){
		// Maps ids 0 to 2 to three raw resources. Any other id gives -1, which the loaders below
		// turn into null.
		int resID = -1;

		switch( _id )
		{
		case 0:resID = R.raw.person;break;
		case 1:resID = R.raw.r_chocobo;break;
		case 2:resID = R.raw.moogle;break;
		}
		return resID;
	}
	
	/**
	 * Reads a whole raw resource into memory; returns null for an unknown id or a read failure.
	 */
	public static byte[] loadRawResourceBuffer(int _id ){
		
		int resID = GetRawResourceID(_id);
		if(resID<0)
		{
			return null;
		}
		byte[]	buff = null;
		
		Resources res = m_sActivity.getResources();
		
		InputStream in = null;
		try {
			// ストリーム作成
			in = res.openRawResource(resID );
			
			// バッファ作成
			buff = new byte[in.available()];
			
			// 読み込み
			while(in.read(buff)!=-1);
			
			// 閉じる
			in.close();
			in = null;
		} catch (Exception e) {
			buff = null;
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
			}
		} finally{
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
			}
		}
		
		return buff;
	}
	// テクスチャローダ
	public static int[] loadTexture(byte[] data)
	{
		// inScaled false keeps the image's own pixel size instead of scaling it for the screen
		// density.
		BitmapFactory.Options	option = new BitmapFactory.Options();
		option.inScaled = false;
		
		// ビットマップ作成
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, option);
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		
		// The layout is width, height, then width * height ARGB pixels row by row, so a 4 x 2
		// image gives 10 ints.
		int[] pixels = new int[bw * bh + 2];
		pixels[0] = bw;
		pixels[1] = bh;
		
		// bitmapのピクセル取得
		bitmap.getPixels(pixels, 2, bw, 0, 0, bw, bh);
		
		bitmap.recycle();
		
		return pixels;
	}
	
	public static int[] loadRawResourceTexture(int _id)
	{
		int resID = GetRawResourceID(_id);
		if(resID<0)
		{
			return null;
		}
		int[] pixels = null;
		byte[] buff = loadRawResourceBuffer(_id);
		if (buff != null) {
			pixels = loadTexture(buff);
		}

		return pixels;
	}
	
	/**
	 * フォントの描画サイズを取得
	 * @param fontSize
	 * @return
	 */
	public static int getFontHeight( float fontSize ) {
		// The height is descent minus ascent (ascent is negative), rounded up: an ascent of -28.2
		// and a descent of 7.1 give 36.
		Paint paint = new Paint();
		paint.setTextSize( fontSize );
		FontMetrics	fontMetrics = paint.getFontMetrics();

		float fontSizeX = -fontMetrics.ascent + fontMetrics.descent;

		return (int)Math.ceil( fontSizeX );
	}

	/**
	 * NativeFontDraw
	 * @param text
	 * @param color
	 * @param fontSize
	 * @param y
	 * @return
	 */
	public static int[] drawFont( String text, int color, float fontSize, int y ) {
		// Renders the text into a square ARGB bitmap whose side is the font height. The baseline
		// is at y - ascent, so y = 0 puts the top of the tallest glyphs at the top edge.
		Paint paint = new Paint();
		paint.setTextSize( fontSize );
		FontMetrics	fontMetrics = paint.getFontMetrics();

		// サイズ計測
		float h = -fontMetrics.ascent + fontMetrics.descent;
		// 豆腐ビットマップ作成
		int size = (int)Math.ceil( h );
		Bitmap bitmap = Bitmap.createBitmap( size, size, Bitmap.Config.ARGB_8888 );

		// キャンバス作成
		Canvas canvas = new Canvas( bitmap );
		
		// 描画
		paint.setAntiAlias( true );
		canvas.drawText( text, 0, y - fontMetrics.ascent, paint );
		
		// ピクセル書き出し
		int[] pixels = new int[size*size + 2];
		// Same layout as loadTexture, except that pixels[0] holds the measured text width rather
		// than the bitmap width; any text wider than size is clipped in the pixels.
		pixels[0] = (int)paint.measureText(text);
		pixels[1] = size;
		// getPixels
		bitmap.getPixels(pixels, 2, size, 0, 0, size, size);
		
		// bitmap破棄
		bitmap.recycle();
		
		return pixels;
	}

	/**
	 * A random UUID in its 36-character text form, as bytes.
	 */
	public static byte[] CreateUUID() {
		return UUID.randomUUID().toString().getBytes();
	}

	// バージョンコード取得
	public static byte[] GetVersionCode() {
		return BootActivity.GetVersionCode().getBytes();
	}

	// バイナリID取得
	public static byte[] GetBinaryCode() {
		return BootActivity.BINARY_ID.getBytes();
	}

	/**
	 * External storage path, then Android/obb/, then the Java package name of this class, ending
	 * in a slash; the expansion archive lives here.
	 */
	static String getOBBDataPath(){
		String packageName = MainActivity.class.getPackage().getName();
		return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + packageName + "/";
	}
	
	static String getOBBFileName(final String main_or_patch){
		
		String packageName = MainActivity.class.getPackage().getName();
		
		// Follows the expansion file naming scheme: "main" gives main.113.<package>.obb while
		// FILE_VERSION is 113.
		return main_or_patch + "." + FILE_VERSION + "." + packageName + ".obb";
	}

	/**
	 * Directory that holds the option file dl.bin; InitResourceDL creates it if it is missing.
	 */
	static String getSDDataPath(){
		String packageName = MainActivity.class.getPackage().getName();
		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + packageName + "/files/";
	}
	
	static final String ARCHIVE_NAME = "data";
	
	/**
	 * Written into the option file and checked against it; also part of the archive file name.
	 */
	static final int FILE_VERSION = 113;

	static final int SAVE_VERSION = 1;
	
	static final int DL_FILE_MAX = 1;

	public static byte[] getPackFileName() {
		return getOBBFileName( RES_FILE ).getBytes();
	}

	static final String RES_FILE = "main";
	/**
	 * This key's bytes feed both the XOR mask and the option file checksum.
	 */
	static final String RES_KEY = "8162547865";
	static final int DATA_CHUNK = 0x4646444C;	// FFDL
	
	/**
	 * -1 after a failed loadOption; otherwise the value read from or saved to the option file.
	 */
	static int m_ResourceVersion = 0;
	static final String OPTION_FILE = "dl.bin";
	
	static int m_DLItemMax = 0;
	static int m_DLItemIndex = 0;
	static boolean m_ResourceCheckExec = false;
	static int m_ResourceCheckCount = 0;
	static int m_ResourceCheckMax = 0;
	/**
	 * Download flow state that the engine polls through the IsResourceDL getters: m_IsExecute
	 * while the flow runs, m_IsSuccess once the data is valid, and m_IsError when the download was
	 * declined or failed.
	 */
	static boolean m_IsExecute = false;
	static boolean m_IsDownload = false;
	static boolean m_IsSuccess = false;
	static boolean m_IsError = false;
	static byte m_FileCode = 0;
	/**
	 * Adds the key's bytes with byte overflow, so the mask is their sum modulo 256 as a signed
	 * byte.
	 */
	public static byte getResourceMask(){
		//リソースの暗号化、復号化用のMaskを作成します。
		byte cc = 0;
		byte[] buff = RES_KEY.getBytes();
		for(int i=0;i<buff.length;i++){
			cc += buff[i];
		}		
		return cc;
	}

// Resource APIs
	public void InitResourceDL( boolean forceDownload ){

		// The mask must be set before loadOption and saveOption below, which XOR with it.
		m_FileCode = getResourceMask();
		m_ResourceVersion = 0;
		m_DLItemIndex = 0;
		m_DLItemMax = 0;
		m_IsSuccess = false;
		File dir = new File(getSDDataPath());
		if (dir == null) {
			startErrorDialog( getString( R.string.ERROR ) );
		}else {

			if (!dir.exists()) {
				dir.mkdirs();
			}

			// With a valid option file, the archive check alone decides success. With no valid
			// option file but a valid archive, a fresh option file with resource version 0 is
			// written and success is set. With an invalid archive, both data directories are
			// emptied so the download starts clean.
			if (!loadOption()) {
				if (!checkResourceFile()) {
					deleteGameData();
				} else {
					m_IsSuccess = true;
					m_ResourceVersion = 0;
					try {
						saveOption();
					}catch(Exception e){}
				}
			} else {
				if (!checkResourceFile()) {
					deleteGameData();
				} else {
					m_IsSuccess = true;
				}
			}

			// A forced download discards any success found above.
			if (forceDownload) {
				m_ResourceVersion = 0;
				m_IsSuccess = false;
			}

			m_ResourceCheckExec = false;
			m_ResourceCheckCount = 0;
			m_ResourceCheckMax = 0;
		}
	}

	public void showDownloadDialog(){
		// The stub must exist before onResume connects it; the first call comes from onCreate, so
		// that holds at start-up.
		m_DownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, CustomDownloaderService.class);

		//DownloadMode
		{
			m_IsExecute = true;
			m_IsDownload = false;
			
			m_ResourceCheckExec = false;
			m_ResourceCheckCount = 0;
			m_ResourceCheckMax = 0;
			m_IsDownload = true;
			//ダウンロード開始確認ダイアログ表示
			
			startDownloadConfirmDialog();
		}
	}

	// ゲームデータ削除
	void deleteGameData(){

		// Removes only the direct entries of the expansion and data directories, including the
		// option file. A subdirectory that is not empty fails to delete, and the failure is
		// ignored.
		try {
			// ゲームデータ削除
			File dir[] = {new File(getOBBDataPath()), new File(getSDDataPath())};
			for (int j = 0; j < 2; j++) {
				if (dir[j] != null) {
					if (dir[j].exists()) {
						File[] files = dir[j].listFiles();
						if(files == null){
							continue;
						}
						for (int i = 0; i < files.length; i++) {
							if (!files[i].delete()) {
								// eOK always
							}
						}
					}
				}
			}
		}catch(Exception e){
		}
	}

	//ダウンロード開始確認ダイアログ表示
	void startDownloadConfirmDialog(){
    	// The dialog is built on the UI thread because this method may be reached from the GL
    	// thread.
    	final Activity	activity = this;
    	this.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle( getString( R.string.DOWNLOAD_TITLE ) );
				alert.setMessage( getString( R.string.DOWNLOAD_START ));
				// Not cancelable, so the user must choose an answer.
				alert.setCancelable(false);
				alert.setPositiveButton( getString(R.string.YES), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						m_DLItemIndex = 0;
						m_DLItemMax = 0;
						
						// Yes resets the progress counters and starts the service-based download.
						startDownloadGP();
					}
				});
				
				alert.setNegativeButton( getString( R.string.NO), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// No marks the flow as failed, which makes onDrawFrame end the app.
						m_IsExecute = false;
						m_IsError = true;
						m_IsDownload = false;
					}
				});

				alert.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						m_IsExecute = false;
						m_IsError = true;
						m_IsDownload = false;
					}
				});
				
				alert.show();
			}
		});
	}
	//不正データ検出ダイアログ表示
	void startCheckDataErrorDialog(){
    	final Activity	activity = this;
    	this.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				
				String dlMessage = "不正なデータが見つかりました。\n再ダウンロードを行います。";
				
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle( getString( R.string.DOWNLOAD_TITLE ) );
				alert.setMessage( dlMessage );
				alert.setCancelable(false);
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startDownloadConfirmDialog();
					}
				}); 
				alert.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						startDownloadConfirmDialog();
					}
				} );
				
				alert.show();
			}
		});
	}

	//エラー表示
	void startErrorDialog(final String msg){
    	final Activity	activity = this;
    	this.runOnUiThread( new Runnable() {
			@Override
			public void run() {
		    	AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		    	alert.setTitle( getString( R.string.DOWNLOAD_TITLE ) );
		    	alert.setMessage( msg);
		    	alert.setCancelable(false);
		    	alert.setPositiveButton( getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Acknowledging an error sets the failed state, which onDrawFrame turns
						// into ending the app.
						m_IsExecute = false;
						m_IsError = true;
						m_IsDownload = false;
					}
				}); 
		    	alert.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						m_IsExecute = false;
						m_IsError = true;
						m_IsDownload = false;
					}
				} );
		
		    	alert.show();
			}
		});
	}
	//ダウンロード完了ダイアログ表示
	void startDownloadFinishDialog(){
    	final Activity	activity = this;
    	this.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle( getString( R.string.DOWNLOAD_TITLE ) );
				alert.setMessage( getString( R.string.DOWNLOAD_COMPLETE ));
				alert.setCancelable(false);
				alert.setPositiveButton( getString(R.string.YES), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming clears the running state, so finish shows its close dialog
						// again, and marks the data as valid.
						m_IsExecute = false;
						m_IsSuccess = true;
					}
				}); 
				alert.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						m_IsExecute = false;
						m_IsSuccess = true;
					}
				} );
				
				alert.show();
			}
		});
	}

	//ダウンロード
	private void startDownloadGP(){
		// Records that this activity started the download, so onDownloadStateChanged handles
		// STATE_COMPLETED only once.
		m_IsStartDownload = true;
		try{
			Intent activityStarted = getIntent();

	        // The pending intent brings this activity back to the front with the original launch
	        // action and categories.
	        Intent launchIntent = new Intent( this, this.getClass() );
	        launchIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );

	        launchIntent.setAction( activityStarted.getAction() );
	        Set<String> categories = activityStarted.getCategories();
	        if (categories != null) {
	            for (String category: categories) {
	            	launchIntent.addCategory( category );
	            }
	        }
			
			PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT );
			
			// Download開始
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired( this, pendingIntent, CustomDownloaderService.class );
			
			// When the service reports nothing to download, the archive is already present, and
			// success depends only on reading a valid option file. Otherwise progress and
			// completion arrive through the IDownloaderClient callbacks below.
			if( startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED ){
				if (loadOption()) {
					m_IsDownload = false;
					startDownloadFinishDialog();
				} else {
					startErrorDialog( getString( R.string.ERROR ) );
				}
			}
		} catch( Exception e ) {
			// Exceptions are only printed, and the flow stays in its running state.
			e.printStackTrace();
		} finally {
		}		
	}
	
// IDownloaderClientの実装
	public void onServiceConnected( Messenger	m	) {
		// Wraps the service's messenger in a proxy and hands it this client's messenger, so state
		// and progress updates are sent back here.
		m_RemoteService = DownloaderServiceMarshaller.CreateProxy( m );
	    m_RemoteService.onClientUpdated(m_DownloaderClientStub.getMessenger());
	}

	boolean m_IsRetry;
	static boolean m_IsStartDownload = false;
	public void onDownloadStateChanged( int newState ) {
		switch( newState )
		{
		case STATE_IDLE:
		case STATE_FETCHING_URL:
		case STATE_CONNECTING:
		case STATE_DOWNLOADING:
			break;
		    
		case STATE_COMPLETED:
			// Writes the option file for the newly downloaded data and reads it back; only a
			// successful read reports completion.
			if (m_IsStartDownload==true) {
				m_IsStartDownload = false;
				try{
					saveOption();
				}catch(Exception e){}
				if (loadOption()) {
					m_IsDownload = false;
					startDownloadFinishDialog();
				} else {
					startErrorDialog( getString( R.string.ERROR ) );
				}
			}
			break;
		    
		// These pauses are resumed automatically by allowing downloads over mobile data.
		case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			// モバイル回線でのダウンロードを許可して再開
			m_RemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
			m_RemoteService.requestContinueDownload();
			break;
		    
		case STATE_PAUSED_SDCARD_UNAVAILABLE:
			startErrorDialog( getString( R.string.SAVE_ERROR ) );
			break;

		default:
			// ダウンロードエラー時、ダイアログを出す
			final Activity	activity = this;
			this.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					// m_IsRetry keeps repeated error states from stacking dialogs; it is cleared
					// only when the user chooses to retry.
					if (!m_IsRetry) {
						m_IsRetry = true;
						AlertDialog.Builder alert = new AlertDialog.Builder(activity);
						alert.setTitle( getString( R.string.DOWNLOAD_TITLE ) );
						alert.setMessage( getString( R.string.DOWNLOAD_ERROR ));
						alert.setCancelable(false);
						alert.setPositiveButton( getString(R.string.YES), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								m_IsRetry = false;
								m_RemoteService.requestContinueDownload();
							}
						}); 
						alert.setNegativeButton( getString( R.string.NO), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// m_IsExecute is cleared before finish is called, so finish shows
								// the close dialog instead of doing nothing.
								m_IsExecute = false;
								finish();
							}
						});				
						alert.show();
					}
				}
			});
			break;				
		}	
	}

	public void onDownloadProgress( DownloadProgressInfo progress ) {
		// Converts bytes to KiB after narrowing to int: 5,242,880 bytes are reported as 5120.
		m_DLItemIndex = (int)progress.mOverallProgress/1024;
		m_DLItemMax = (int)progress.mOverallTotal/1024;
	}

//ダウンロード
IStub m_DownloaderClientStub;
IDownloaderService m_RemoteService;


	/**
	 * The archive is valid when its first four bytes hold DATA_CHUNK and the big-endian int eight
	 * bytes before the end equals the file's length; a missing or short file gives false.
	 */
	static boolean checkResourceFile(){
		RandomAccessFile	in = null;
		boolean	ret = false;
		try{
			String name = getOBBDataPath() + getOBBFileName( RES_FILE );
			in = new RandomAccessFile( name, "rw" );
			int	fileSize = (int)in.length();
			
			// ヘッダチェック
			int format = in.readInt();
			if( format != DATA_CHUNK ){
				ret = false;
			}else{
				
				// For a 1,000-byte file, the length field is read from offsets 992 to 995.
				in.seek( fileSize - 8 );
				if( in.readInt() != fileSize ){
					ret = false;
				}else{
					ret = true;
				}
			}
		}catch(Exception e){
			ret = false;
		}finally{
			
			try{
				in.close();
			}catch(Exception e){}
		}
		return ret;
	}

	/**
	 * Reads dl.bin, checks the header fields and the checksum byte, and sets m_ResourceVersion.
	 * Any mismatch or I/O error returns false and leaves m_ResourceVersion at -1.
	 */
	static boolean loadOption(){
		DataInputStream	in = null;
		boolean ret = false;

		m_ResourceVersion = -1;

		try{
			in = new DataInputStream(new FileInputStream(getSDDataPath() + OPTION_FILE));

			int fileSize = in.available();
			byte[] data = new byte[ in.available() ];

			in.read( data );
			
			in.close();
			in = null;
			
			// The checksum covers every byte but the last as stored, still encrypted, plus the key
			// bytes, summed with byte overflow, matching saveOption.
			byte sum = 0;
			int checkSize = fileSize-1;
			for(int i=0;i<checkSize;i++){
				sum += data[i];
			}
			
			// サムチェック
			byte[] key = RES_KEY.getBytes();
			for(int i=0;i<key.length;i++){
				sum += key[i];
			}
			
			//復号化
			SetEncryption( data, 0, data.length-1 );

			in = new DataInputStream(new ByteArrayInputStream(data));

			// ヘッダチェック
			int format = in.readInt();
			if( format != DATA_CHUNK ){
				ret = false;
			}else{
				
				// バージョンチェック
				int version = in.readInt();
				if( version != FILE_VERSION ){
					ret = false;
				}else{
					// フォーマットバージョンチェック
					int form = in.readInt();
					if( form != SAVE_VERSION ){
						ret = false;
					}else{
						
						// リソースバージョン
						m_ResourceVersion = in.readInt();
						
						// The trailing checksum byte was left out of the decryption, so it is
						// compared as stored.
						byte chkSum = in.readByte();
						

						if(sum == chkSum){
							// チェックOK
							ret = true;
						}else{
							// チェックNG
							ret = false;
						}
					}
				}
			}
		}catch(Exception e){
			ret = false;
		}finally{
			try{
				in.close();
			}catch(Exception ex){}
		}
		if(!ret){
			m_ResourceVersion = -1;
		}
		return ret;
	}

	/**
	 * Writes 16 bytes of header fields (chunk, file version, save version, resource version),
	 * XORed with the mask, followed by one checksum byte, so the file is 17 bytes long.
	 */
	static void saveOption() throws Exception{
		ByteArrayOutputStream	bout = null;
		DataOutputStream out = null;
		try{
			bout = new ByteArrayOutputStream();

			out = new DataOutputStream(bout);
			out.writeInt(DATA_CHUNK);
			out.writeInt(FILE_VERSION);
			out.writeInt(SAVE_VERSION);
			out.writeInt(m_ResourceVersion);
		}finally{
			try{
				out.close();
			}catch(Exception e){}
			try{
				bout.close();
			}catch(Exception e){}
		}

		byte[] data = bout.toByteArray();

		FileOutputStream fout = null;
		try{
			
			//暗号化
			SetEncryption( data, 0, data.length );

			// Sums the encrypted bytes and then the key bytes with byte overflow; loadOption
			// recomputes the same value.
			byte sum = 0;
			int checkSize = data.length;
			for(int i=0;i<checkSize;i++){
				sum += data[i];
			}

			// サムチェック
			byte[] key = RES_KEY.getBytes();
			for(int i=0;i<key.length;i++){
				sum += key[i];
			}
			
			fout = new FileOutputStream(getSDDataPath() + OPTION_FILE);
			fout.write(data);
			// write(int) stores the low 8 bits of sum.
			fout.write(sum);
			
		}finally{
			try{
				fout.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * XOR with m_FileCode is its own inverse, so the same call encrypts in saveOption and decrypts
	 * in loadOption; end is exclusive.
	 */
	static void SetEncryption( byte[] buff, int start, int end )
	{
		for( int i=start;i<end;i++ )
		{
			buff[i] ^= m_FileCode;
		}
	}
	
	/**
	 * Always returns true; the outcome is reported through m_IsSuccess and the download flags.
	 */
	public boolean DownloadResource( final boolean forceDownload ) {

		InitResourceDL( forceDownload );
		
		if( !m_IsSuccess )
		{
			//ダウンロード
			showDownloadDialog();
		}
		return true;
	}
	
	/**
	 * Native code polls the getters below; they read static fields that dialogs and download
	 * callbacks write on other threads.
	 */
	public static boolean IsResourceDLExec() {
		return m_IsExecute;		
	}
	
	public static boolean IsResourceDLSuccess() {
		return m_IsSuccess;		
	}
	
	public static boolean IsResourceDLNowDownload() {
		return m_IsDownload;
	}

	public static boolean IsResourceDLError() {
		return m_IsError;		
	}
	
	public static int GetResourceDLCount() {
		return m_DLItemIndex;		
	}

	public static int GetResourceLDCountMax() {
		return m_DLItemMax;		
	}

	public static boolean IsFileCheckExec() {
		return m_ResourceCheckExec;
	}
	
	public static int GetFileCheckCount() {
		return m_ResourceCheckCount;
	}

	public static int GetFileCheckMax() {
		return m_ResourceCheckMax;
	}

	/**
	 * Recomputes the mask from the key instead of returning m_FileCode; both give the same value.
	 */
	public static int GetFileCode() {
		return getResourceMask();
	}
	
	
	
	
}
