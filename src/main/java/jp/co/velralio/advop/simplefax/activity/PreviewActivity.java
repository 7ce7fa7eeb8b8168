/*
 * Shows the scanned fax pages as a swipeable preview before sending, lets the user start or cancel
 * the job, and leaves when the job stops, is cancelled or aborts, or when the configuration
 * changes. onCreate builds one ViewFlipper child per scanned page and keeps the matching PageData
 * in mPageList. onResume starts GetImageTask, which takes pages from mGetImageQueue, decodes their
 * thumbnails off the UI thread and publishes them back so actUpdatePage can show the focused page
 * and stop the others. Page turns go through actChangeFocusPage on the UI handler: the
 * in-animation's start moves mCurrentFocusedPage and queues the new page, and its end pushes the
 * image into the view. The start key shows a running overlay through RunningViewManager, which
 * ends the job and closes the screen after a timer.
 */
package jp.co.velralio.advop.simplefax.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.application.TaskManager;
import jp.co.velralio.advop.simplefax.resources.common.PreviewImageInfo;
import jp.co.velralio.advop.simplefax.widget.PreviewImageView;
import jp.co.velralio.advop.ssdk.function.fax.Thumbnail;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StatusDetail;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobAttributeEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobAttributeListener;

/**
 * プレビュー画面を管理するアクティビティ
 */
public class PreviewActivity extends Activity {

	private static final String TAG = "KF:AC:PrvwAct";

	public static final int REQUEST_CODE_PREVIEW_ACTIVITY = 2000;				//  startActivityのrequestCode
	/**
	 * Differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell an
	 * aborted preview from both; it is set on the cancel key, on a configuration change, on job
	 * events and on the startup abort.
	 */
	public static final int RESULT_ABORTED = -2;								//  実行結果(-2)

	private static final int PAGE_UNKNOWN = -1;

	/**
	 * actReleaseUnusedImage keeps the pages whose index lies within the focused index plus or
	 * minus this value; with 0 only the focused index survives, e.g. focus 2 of pages 0..3 keeps
	 * only index 2.
	 */
	private static final int IMAGE_MEMORY_AMOUNT = 0; // 表示中ページの前後に保持するページ数

	private SimpleFaxApplication mApplication;
	private DestinationSettingDataHolder mDestinationSettingDataHolder;
	private RelativeLayout mStartKey;
	private FrameLayout mCancelKey;
	private ImageView mImageStartKeyEffect;
	private Animation mStartKeyAnim;
	private FrameLayout mImageStartKeyEffectLayout;
	private GestureDetector mGestureDetector;
	private SingleGestureListener mSingleGestureListener;
	private ImageView mStartKeyImage;
	private FrameLayout mZoomInKey;
	private FrameLayout mZoomOutKey;
	/**
	 * Set only by MyPreviewImageListener from the focused page's view, and combined with the
	 * presence of a bitmap in actUpdateZoomInOutKey.
	 */
	boolean mIsZoomInFuncOk = false;
	boolean mIsZoomOutFuncOk = false;
	private RunningViewManager mRunningViewManager;
	private FrameLayout mPrevKey;
	private FrameLayout mNextKey;
	/**
	 * Reported by the focused view; actUpdatePrevNextKey uses these only when a preview bitmap
	 * exists, and they can only hide a key that page position would show.
	 */
	boolean mIsPrevFuncOk = false;
	boolean mIsNextFuncOk = false;
	private TextView mCurPageView;
	private TextView mTotalPageView;
	private ViewFlipper mImageFlipper;
	/**
	 * Remaining memory, read once in onCreate and shown with a trailing percent sign in the
	 * running overlay.
	 */
	private String mMemory;
	/**
	 * Page count from the application; zero aborts onCreate, otherwise actCreatePage makes exactly
	 * this many PageData entries.
	 */
	private int mScanPages;
	private volatile boolean mHasGetImageCalled = false;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so runnables posted from the image task or the timer thread run on the UI thread.
	 */
	protected Handler handler = new Handler();
	private int mTotalDestNum;
	/**
	 * Registered only on the non-aborted path of onCreate, so onDestroy checks for null before
	 * removing it.
	 */
	FaxJobAttributeListener mFaxJobListener = null;
	private Thumbnail mThumbnail;
	
	/**
	 * 前回「前/次ページ」を押したときの時刻[msec]（未使用時は0）<br>
	 * 性能測定用
	 */
	private long mNextKeyMillis = 0L;

	/**
	 * プレビューページのイメージ情報を収納したクラス<br>
	 */
	private class PageData {
		RelativeLayout view_container;
		ProgressBar view_progress;
		PreviewImageView view_image;
		/**
		 * One-based page number, e.g. list index 0 holds page 1; it is what the thumbnail fetch
		 * receives, while focus tracking uses the zero-based list index.
		 */
		int page_no;
		/**
		 * The bitmap here is written by the background thread in setThumbnailToView and read and
		 * recycled on the UI thread.
		 */
		PreviewImageInfo image_info = new PreviewImageInfo();
	}

	/**
	 * Receives the touches that reach a page's progress bar, so a fling on a page whose image
	 * hasn't loaded yet still turns the page.
	 */
	private class SingleGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A negative horizontal velocity is a leftward swipe and means the next page, e.g.
			// -800 goes forward and +800 goes back; exactly 0 also counts as back.
			boolean is_direction_for_nextpage = (velocityX < 0F);
			actChangeFocusPage(is_direction_for_nextpage);
			return true;
		}

	}

	/**
	 * Hands pages from the UI thread to GetImageTask, whose take() blocks until one arrives;
	 * onPause clears it, and focus changes add a page only when it isn't already waiting.
	 */
	LinkedBlockingQueue<PageData> mGetImageQueue = new LinkedBlockingQueue<PageData>();


	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // アプリケーションインスタンス
        mApplication = (SimpleFaxApplication) this.getApplication();

        // 宛先情報Holder
        mDestinationSettingDataHolder = mApplication.getDestinationSettingHolder();

        // scanPageを取得
        mScanPages = mApplication.getScannedPages();
        
        // scanPageが0または、jobIdが取れない場合はキャンセル扱いとする
        if( mScanPages == 0 || mApplication.getFaxJob() == null || mApplication.getFaxJob().getCurrentJobId() == null ) {
        	// Calling finish() inside onCreate makes the framework skip onStart and onResume, so
        	// onResume, which reads mPageList, never runs while the list is still null.
        	Log.i(TAG, "onCreate() canceled mScanPages : " + mScanPages);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            setResult(RESULT_ABORTED, intent);
            finish();
        } else {          
	        // MEMORY残量
	        mMemory = String.valueOf(mApplication.getMemory());
	        mFaxJobListener = new FaxJobAttributeListenerImpl();
	        // The listener is attached before the views are built, so a cancel or abort event can
	        // finish the screen at any point from here on.
	        mApplication.getFaxJob().addFaxJobAttributeListener(mFaxJobListener);
	        
	        // 宛先数を取得
	        mTotalDestNum = mDestinationSettingDataHolder.getDestinationNum();
	
	        // Bound to the current job; setThumbnailToView reads each page's image and its
	        // rotation through it.
	        mThumbnail = new Thumbnail(mApplication.getFaxJob());

	        // メンバ変数初期化
	        mPageList = new CopyOnWriteArrayList<PageData>();
	
	        // The layout must be set first, because actCreateViewSettings looks up its views with
	        // findViewById.
	        setContentView(R.layout.activity_preview);
	
	        actCreateViewSettings();
	        // Must follow actCreateViewSettings, which sets mImageFlipper, mPreviewImageListener
	        // and mGestureDetector that each new page uses.
	        actCreatePage();
	
	        // 最初に表示されるページ＝ライブリストの０番目とする
	        mCurrentFocusedPage = 0;
	        // The counter is one-based while mCurrentFocusedPage starts at index 0.
	        mCurPageView.setText("1");
	        mTotalPageView.setText(String.valueOf(mScanPages));
        }
    }

    /**
     * プレビュー画面の生成<br>
     *
     */
	private void actCreateViewSettings() {
		// スタートキーの設定
		mStartKey = (RelativeLayout) findViewById(R.id.btn_start);

		// スタートキーのイメージを取得
		mStartKeyImage = (ImageView) findViewById(R.id.img_start);
		// 通常時、押下時の2パターン用意
		mStartKeyImage.setImageDrawable(ImageResource.createSelector(getApplicationContext()
				.getResources(), R.raw.sim_bt_start_n, R.raw.sim_bt_start_w));
		// スタートキーのリスナ設定
		mStartKeyImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Buzzer.onBuzzer(0);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Start only records RESULT_OK and shows the overlay; the screen is closed later
				// by the overlay's timer, after it sends the job-end event.
				setResult(RESULT_OK, intent);
				
				mRunningViewManager.dispRunningView(mMemory, mScanPages, mTotalDestNum);
				
			}
		});

		// スタートキー自身へのタッチは吸収する
		mStartKeyImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The image consumes every touch itself, so none reach the views behind it.
				return true;
			}
		});

		// スタートキーの周りをタッチでスタートキーイベントを送出するための設定
		FrameLayout startKeyArea = (FrameLayout) findViewById(R.id.btn_start_area);
		startKeyArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Touches on the margin are fed to the start image, so pressing near the key gives
				// the same pressed state and click as pressing the image.
				return mStartKeyImage.onTouchEvent(event);
			}
		});

		// スタートキームービー用空リソースの設定
		mImageStartKeyEffect = (ImageView) findViewById(R.id.img_startkey_effect);
		mImageStartKeyEffect.setImageDrawable(ImageResource.getImageDrawable(
				getApplicationContext().getResources(), R.raw.sim_bt_start_e));

		// スタートキームービーアニメーションの設定
		mStartKeyAnim = AnimationUtils.loadAnimation(this, R.anim.startkey_animation);

		mImageStartKeyEffectLayout = (FrameLayout) findViewById(R.id.img_startkey_effect_layout);
		mImageStartKeyEffectLayout.startAnimation(mStartKeyAnim);

		// Cancel キーの設定
		mCancelKey = (FrameLayout) findViewById(R.id.btn_cancel);
		// リスナーを設定
		mCancelKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Buzzer.onBuzzer(0);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The result is set and REQUEST_JOB_CANCEL is sent to the state machine before
				// finish(), so both are in place when the screen closes.
				setResult(RESULT_ABORTED, intent);
				// ステートマシンにジョブのキャンセルを要求する
				mApplication.getStateMachine()
						.procFaxEvent(FaxStateMachine.FaxEvent.REQUEST_JOB_CANCEL);
				finish();
			}
		});

		mCurPageView = (TextView) findViewById(R.id.text_cur_page);
		mTotalPageView = (TextView) findViewById(R.id.text_total_page);

		// ZoomIn キーの設定
		mZoomInKey = (FrameLayout) findViewById(R.id.btn_zoom_in);
		// Starts with the same false value that actUpdateZoomInOutKey passes while no preview
		// bitmap exists; it changes once the focused view reports that zoom is available.
		MainActivity.disableKey(mZoomInKey, false);// 初期はOFF
		// リスナーを設定
		mZoomInKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The size check keeps get() from throwing when the focus index is past the list.
				if( mPageList.size() > mCurrentFocusedPage ) {
					Buzzer.onBuzzer(0);
					PageData p = mPageList.get(mCurrentFocusedPage);
					p.view_image.zoomIn();
				}
			}
		});

		// ZoomOutキーの設定
		mZoomOutKey = (FrameLayout) findViewById(R.id.btn_zoom_out);
		MainActivity.disableKey(mZoomOutKey, false);// 初期はOFF
		// リスナーを設定
		mZoomOutKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if( mPageList.size() > mCurrentFocusedPage ) {
					Buzzer.onBuzzer(0);
					PageData p = mPageList.get(mCurrentFocusedPage);
					p.view_image.zoomOut();
				}
			}
		});

		// 前ページキーの設定
		mPrevKey = (FrameLayout) findViewById(R.id.btn_page_prev);
		// Both page keys stay hidden until actUpdatePrevNextKey or a page-turn animation decides
		// their visibility.
		mPrevKey.setVisibility(View.INVISIBLE);

		// リスナーを設定
		mPrevKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 性能測定用に押下時刻を保存（ミリ秒）
				mNextKeyMillis = System.currentTimeMillis();
				// On the first page only the press time is recorded and nothing moves.
				if( mCurrentFocusedPage > 0 ) {
					Buzzer.onBuzzer(0);
					actChangeFocusPage(false);
				}
			}
		});

		// 次ページキーの設定
		mNextKey = (FrameLayout) findViewById(R.id.btn_page_next);
		mNextKey.setVisibility(View.INVISIBLE);

		// リスナーを設定
		mNextKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 性能測定用に押下時刻を保存（ミリ秒）
				mNextKeyMillis = System.currentTimeMillis();
				// With 3 pages and focus 1, 3 > 2 and the page moves forward; with focus 2, 3 > 3
				// is false and nothing happens.
				if( mPageList.size() > mCurrentFocusedPage + 1 ) {
					Buzzer.onBuzzer(0);
					actChangeFocusPage(true);
				}
			}
		});

		// Created before actCreatePage, which attaches this same listener to every page view.
		mPreviewImageListener = new MyPreviewImageListener();

		// Inflated now but attached only when dispRunningView first runs; its touch listener
		// swallows touches so the controls under the overlay can't react.
		RelativeLayout tmp_run_view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.fax_send_running, null, false);
		tmp_run_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// タッチイベント吸収。
				return true;
			}
		});
		mRunningViewManager = new RunningViewManager((ViewGroup) findViewById(R.id.container_runningview), tmp_run_view,
				(TextView) tmp_run_view.findViewById(R.id.fax_send_running_text_count),
				(TextView) tmp_run_view.findViewById(R.id.fax_send_running_text_addr),
				(TextView) tmp_run_view.findViewById(R.id.fax_send_running_text_memory));

		mImageFlipper = (ViewFlipper) findViewById(R.id.flipper_preview);

		mSingleGestureListener = new SingleGestureListener();
		mGestureDetector = new GestureDetector(getApplicationContext(), mSingleGestureListener);
	}

    /* (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
		Log.i(TAG, "onStart()");
        super.onStart();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    public void onRestart() {
		Log.i(TAG, "onRestart()");
        super.onRestart();
    }

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		// Records this activity's class name with the application.
		mApplication.setBackFromLegacyAcvitityName(this.getClass().getName());

		// 起動状態を取得
		if (!mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
			Log.i(TAG, "SimpleFax is Top");
			mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, true);
			// スキャン通知
			mApplication.notifyAppStart();
			// システムボタン表示(LAUNCH)通知
			mApplication.sendNotifyLaunch();
			// フォアグランド処理の登録
			if (!FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) {
				if (mApplication.getSystemEventReceiver().getConnectState()) {
					mApplication.execForegroundAppTask();
				}
			}

			// パワーモード抑止リクエストを送信
			mApplication.getSystemEventReceiver().reqPowerModeAct();
		}

		// NotifyLaunchカウントダウン開始通知
		mApplication.setNotifyLaunchFlag(true);

		// 画像取得タスクを再起動
		if (mGetImageTask != null) {
			// cancel(true) interrupts the worker, so a take() blocked on the empty queue throws
			// InterruptedException; the catch continues and the loop then exits on isCancelled().
			mGetImageTask.cancel(true);
		}

		mGetImageTask = new GetImageTask();
		CompatUtils.executeTask(mGetImageTask);

		// onStop recycled every bitmap, so queueing the focused page here is what reloads its
		// image after the screen returns.
		PageData pageData = mPageList.get(mCurrentFocusedPage);
		mGetImageQueue.offer(pageData);
	}

	/* (非 Javadoc)
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	Log.i(TAG, "onWinFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		Log.i(TAG, "onConfigurationChanged()");
		// プレビューを抜ける
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Any configuration change leaves the preview with RESULT_ABORTED instead of rebuilding
        // it.
        setResult(RESULT_ABORTED, intent);
		finish();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();

		// 起動状態を取得
		if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)
				&& !TaskManager.getInstance().checkFront(getPackageName(), true)) {
			// Reached only when the application was marked front and TaskManager says this package
			// is no longer front; a pause with the package still front keeps the onResume
			// registration.
			Log.i(TAG, "SimpleFax is not Top");
			// スキャン通知
			mApplication.notifyAppEnd();
			mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, false);
			// フォアグランド処理の登録解除
			mApplication.cancelForegroundAppTask();

			mApplication.getDispInfo().request(false);
			mApplication.getAuthDeviceDispInfo().requestPost(false);
		}

		// 画像取得タスクを停止
		if ( mGetImageTask != null ) {
			mGetImageTask.cancel(true);
		}

		// Drops pending pages so a later task doesn't decode stale requests; onResume queues the
		// focused page again.
		mGetImageQueue.clear();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();

		// 全ページのプレビュー画像をリリース
		for (PageData pg : mPageList) {
			// The drawable is cleared before recycling, because a view drawing a recycled bitmap
			// throws; the spinner is shown again until the reload.
			pg.view_image.setImageDrawable(null);
			pg.view_progress.setVisibility(View.VISIBLE);
			if (pg.image_info.bitmap_preview != null) {
				pg.image_info.bitmap_preview.recycle();
				pg.image_info.bitmap_preview = null;
			}
		}
	}

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
	protected void onDestroy() {
    	Log.i(TAG, "onDestroy");
    	// Null on the aborted onCreate path, where no listener was added.
    	if ( mFaxJobListener != null) {
    		mApplication.getFaxJob().removeFaxJobAttributeListener(mFaxJobListener);
        	mFaxJobListener = null;	
		}
	    
		super.onDestroy();
	    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Every key event restarts the auto-reset timer, including the keys absorbed below.
		mApplication.getAutoResetTimer().startTimer();

		boolean b = true;

		// The listed navigation and editing keys return true without being dispatched, so they
		// never reach the views; all other keys go to the normal dispatch.
		switch (event.getKeyCode() ) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_PAGE_UP:
		case KeyEvent.KEYCODE_PAGE_DOWN:
		case KeyEvent.KEYCODE_FORWARD_DEL:
		case KeyEvent.KEYCODE_MOVE_HOME:
		case KeyEvent.KEYCODE_MOVE_END:
		case KeyEvent.KEYCODE_INSERT:
		case KeyEvent.KEYCODE_NUM_LOCK:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
			// 上記のキーは吸収
			break;
		default:
			b = super.dispatchKeyEvent(event);
			break;
		}

		return b;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key only sounds the buzzer and never closes the screen.
		Buzzer.onBuzzer(1);
	};


	List<PageData> mPageList;

	/**
	 * Zero-based index into both mPageList and the flipper; after onCreate it is changed only by
	 * actUpdateCurrentPageInfo, from the flipper's shown child.
	 */
	int mCurrentFocusedPage;

	/**
	 * 指定されたページ数分のView要素を生成する。未使用のページを消すことはない。
	 */
	private void actCreatePage() {
		// For 3 pages this makes page_no 1..3 at list and flipper indexes 0..2.
		for ( int page_no = 0; page_no < mScanPages; page_no++ ) {
			PageData pd = new PageData();

			pd.view_container = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.preview_image, null, false);

			pd.view_progress = (ProgressBar) pd.view_container.findViewById(R.id.progress);
			// The progress bar covers a page until its image loads; its touches are fed to the
			// gesture detector and always consumed, so swipes still turn pages.
			pd.view_progress.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					mGestureDetector.onTouchEvent(event);
					return true;
				}
			});

			pd.view_image = (PreviewImageView) pd.view_container.findViewById(R.id.preview_image);
			pd.view_image.setPreviewImageListener(mPreviewImageListener);

			pd.page_no = page_no + 1;

			// The container is added to the flipper and the PageData to the list in the same
			// order, which keeps their indexes aligned.
			mImageFlipper.addView(pd.view_container);
			mPageList.add(pd);
		}
	}

	/**
	 * 表示中のpage_noをセットして、画面上に表示されるpage_noをUIに反映させる
	 */
	private void actUpdateCurrentPageInfo() {
		// Reads the child the flipper actually shows instead of counting presses, so focus always
		// matches what is on screen; indexOfChild gives -1 when there is no such child.
		int cur_page = mImageFlipper.indexOfChild(mImageFlipper.getCurrentView());
		if (cur_page >= 0) { // ありえないはずだけど
			if (mCurrentFocusedPage != cur_page) {
				Log.i(TAG, "actUCP page_no: " + mCurrentFocusedPage + " >> " + cur_page);
			}
			mCurrentFocusedPage = cur_page;
			mCurPageView.setText(Integer.toString(mCurrentFocusedPage + 1));
		}
	}

	/**
	 * 表示中ページの画像をPreviewImageViewに設定する
	 */
	private void actUpdateCurrentPageData() {
		actUpdatePage(mCurrentFocusedPage);
	}

	/**
	 * PreviewImageViewに表示中のページと非表示中のページの画像イメージをセットする
	 * @param page_no
	 */
	private void actUpdatePage(int page_no) {

		// Also covers the -1 that indexOf returns for a page not found in the list.
		if (page_no >= mPageList.size() || page_no < 0) {
			return;
		}

		PageData ai = mPageList.get(page_no);

		// The focused page gets its bitmap with its scale and loses its spinner, if the bitmap is
		// ready; the loop then calls this method for every other index, which takes the else
		// branch and stops that preview, so the recursion is one level deep.
		if (page_no == mCurrentFocusedPage) {
			if (ai.image_info.bitmap_preview != null) {
				ai.view_image.startPreview(ai.image_info.scale, ai.image_info.bitmap_preview);
				ai.view_progress.setVisibility(View.INVISIBLE);
				// The elapsed time since the last page-key press is logged once, then reset so
				// later redraws don't log it.
				if(mNextKeyMillis != 0L) {
					Log.i(TAG,"[Performance LOG] actUpdatePage("+
							page_no+") mNextKeyMillis:"+
							(System.currentTimeMillis() - mNextKeyMillis) );
					mNextKeyMillis = 0L;
				}
			}
			for (PageData ai_innerloop : mPageList) {
				int page_no_in_allist = mPageList.indexOf(ai_innerloop);
				if (page_no_in_allist != mCurrentFocusedPage) {
					actUpdatePage(page_no_in_allist); // 再帰的に実行
				}
			}

		} else {
			// 非表示ページ
			ai.view_image.stopPreview();
		}
	}

	/**
	 * 表示中ページ以外のプレビュー画像を開放する
	 */
	private void actReleaseUnusedImage() {
		// Posted because GetImageTask calls this from its worker thread; the runnable reads
		// mCurrentFocusedPage when it runs, not when it is posted.
		handler.post(new Runnable() {
			public void run() {
				for (PageData ai_innerloop : mPageList) {
					int idx = mPageList.indexOf(ai_innerloop);
					// 不使用中のプレビューイメージをリリース
					if (idx != mCurrentFocusedPage) {
						ai_innerloop.view_image.setImageDrawable(null);
						ai_innerloop.view_progress.setVisibility(View.VISIBLE);
						if (ai_innerloop.image_info.bitmap_preview != null) {
							Log.i(TAG, "actRUI bmp_prev DELETED!");
							ai_innerloop.image_info.bitmap_preview.recycle();
							ai_innerloop.image_info.bitmap_preview = null;
						}
					}
					// 保持範囲外のページをリリース
					if (idx > mCurrentFocusedPage + IMAGE_MEMORY_AMOUNT
							|| idx < mCurrentFocusedPage - IMAGE_MEMORY_AMOUNT) {
						ai_innerloop.view_image.setImageDrawable(null);
						ai_innerloop.view_progress.setVisibility(View.VISIBLE);
					}
				}
				System.gc();  // GC
			}
		});
	}

	/**
	 * ズームイン・ズームアウトキーの 有効/無効 をセットする。
	 */
	private void actUpdateZoomInOutKey() {
		handler.post(new Runnable() {
			public void run() {
				// Each zoom key is enabled only when the focused page has a bitmap and its view
				// reported that direction as available.
				boolean preview_exist = (mPageList.get(mCurrentFocusedPage).image_info.bitmap_preview != null);
				MainActivity.disableKey(mZoomInKey, preview_exist && mIsZoomInFuncOk);

				MainActivity.disableKey(mZoomOutKey, (preview_exist && mIsZoomOutFuncOk));
			}
		});
	}

	/**
	 * 次ページ・前ページキーの 有効/無効 、及び表示/非表示をセットする。
	 */
	private void actUpdatePrevNextKey() {
		handler.post(new Runnable() {
			public void run() {
				boolean preview_exist = (mPageList.get(mCurrentFocusedPage).image_info.bitmap_preview != null);
				// Page position alone decides visibility while no bitmap is loaded; once one is,
				// the view's own flags must also allow the move.
				boolean prev_exist = (mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) != 0);
				boolean next_exist = (mImageFlipper.getChildCount() > (mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) + 1));

				if (preview_exist) {
					prev_exist = prev_exist && mIsPrevFuncOk;
					next_exist = next_exist && mIsNextFuncOk;
				}

				// 前/次ページの有効化について
				mPrevKey.setVisibility((prev_exist) ? View.VISIBLE : View.INVISIBLE);
				mNextKey.setVisibility((next_exist) ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}

	/**
	 *
	 * @param is_direction_for_nextpage 次ページの場合、true
	 */
	private void actChangeFocusPage(final boolean is_direction_for_nextpage) {

		handler.post(new Runnable() {
			public void run() {

				if (is_direction_for_nextpage) {
					// Uses the list size as the child count, which holds because both are filled
					// together in actCreatePage.
					boolean next_exist = (mPageList.size() > (mImageFlipper
							.indexOfChild(mImageFlipper.getCurrentView()) + 1));
					if (next_exist) {
						// Forward turns use the open slide animations and backward turns the close
						// ones; no animation is set when there is no page to move to.
						mImageFlipper.setInAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.slide_open_enter_1000));
						mImageFlipper.setOutAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.slide_open_exit_1000));
						mImageFlipper.showNext();
					}
				} else {
					boolean prev_exist = (mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) > 0);
					if (prev_exist) {
						mImageFlipper.setInAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.slide_close_enter_1000));
						mImageFlipper.setOutAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.slide_close_exit_1000));
						mImageFlipper.showPrevious();
					}
				}

				// Attaches to whatever in-animation the flipper holds, possibly one left from an
				// earlier turn, and replaces the listener each time so only the latest set fires;
				// if none was ever set, nothing below runs.
				if (mImageFlipper.getInAnimation() != null) {

					mImageFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// アニメーション開始直後にpage_no更新
							actUpdateCurrentPageInfo();
							PageData pageData = mPageList.get(mCurrentFocusedPage);
							if (!mGetImageQueue.contains(pageData)) {
								mGetImageQueue.offer(pageData);
							}
							// ボタン制御
							MainActivity.disableKey(mZoomInKey, false);
							MainActivity.disableKey(mZoomOutKey, false);
							boolean prev_exist = (mImageFlipper.indexOfChild(mImageFlipper
									.getCurrentView()) != 0);
							boolean next_exist = (mImageFlipper.getChildCount() > (mImageFlipper
									.indexOfChild(mImageFlipper.getCurrentView()) + 1));
							// 前/次ページの有効化について
							mPrevKey.setVisibility((prev_exist) ? View.VISIBLE : View.INVISIBLE);
							// 動画が開始されるタイミングにあわせてボタンが見えるようにする
						    mNextKey.setVisibility((next_exist) ? View.VISIBLE : View.INVISIBLE);

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// アニメーション終了直後に表示用の画像を切り替え
							actUpdateCurrentPageData();
						}
					});
				}
			}
		});
	}

	/**
	 * Loops until cancelled: take the next page, free the non-focused bitmaps, decode the page,
	 * publish it; an exception skips the publish and the loop carries on.
	 */
	public class GetImageTask extends AsyncTask<Void, PageData, Void> {

		@Override
		protected Void doInBackground(Void... arg) {
			while (!isCancelled()) {
				PageData dest = null;
				try {
					dest = mGetImageQueue.take();
					
					// Freeing the other pages first means at most the focused bitmap is held while
					// the new one is decoded.
					actReleaseUnusedImage();
					
					setThumbnailToView(dest);
					
				} catch (Exception e) {
					Log.d(TAG, "GetImageTask catched " + e);
					continue;
				}
				// Hands the PageData to onProgressUpdate on the UI thread.
				publishProgress(dest);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(PageData... dest_list) {
			// Progress that was queued before cancellation is ignored.
			if (dest_list[0] == null || isCancelled()) {
				return; // or NPE
			}

			int page_no_in_allist = mPageList.indexOf(dest_list[0]);
			// If the page lost focus while decoding, actUpdatePage only stops its preview, and the
			// next release recycles its bitmap.
			actUpdatePage(page_no_in_allist);

			return;
		}

		@Override
		protected void onCancelled() {
			Log.i(TAG, String.format("GIT#onCancelled"));
			super.onCancelled();
			mHasGetImageCalled = false;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i(TAG, String.format("GIT#onPostExecute"));
			super.onPostExecute(result);
			mHasGetImageCalled = false;
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, String.format("GIT#onPreExecute"));
			super.onPreExecute();
			mHasGetImageCalled = false;
		}
	}
	AsyncTask<Void, PageData, Void> mGetImageTask;
	MyPreviewImageListener mPreviewImageListener;

	/**
	 * Every callback is checked against the focused page's view, so reports from views of other
	 * pages are ignored.
	 */
	private class MyPreviewImageListener implements PreviewImageView.PreviewImageListener {
		@Override
		public void notifyZoomInOutAvailability(PreviewImageView obj,
				boolean isZoomInAvailable, boolean isZoomOutAvailable) {

			PageData pd = mPageList.get(mCurrentFocusedPage);
			if (pd.view_image.equals(obj)) {
				mIsZoomInFuncOk = isZoomInAvailable;
				mIsZoomOutFuncOk = isZoomOutAvailable;
				actUpdateZoomInOutKey();
			}
		}

		@Override
		public void notifyPrevNextAvailability(PreviewImageView obj, boolean isPrevAvailable,
				boolean isNextAvailable) {
			PageData pd = mPageList.get(mCurrentFocusedPage);
			if (pd.view_image.equals(obj)) {
				mIsPrevFuncOk = isPrevAvailable;
				mIsNextFuncOk = isNextAvailable;
				actUpdatePrevNextKey();
			}
		}

		/**
		 * Flings seen by a loaded image view take the same page-turn path as the keys and the
		 * progress-bar gestures.
		 */
		@Override
		public void notifyFlingOccurredAsPageChange(boolean is_direction_for_nextpage) {
			// 指でスライド操作があった場合、そのイベントを親Activityに通知し、
			// 親Activityが前または次のページに移動する

			actChangeFocusPage(is_direction_for_nextpage);
		}
	};

	/**
	 * 指定ページのサムネイルを取得し、プレビュー画像として設定する。
	 *
	 * @param dest 対象ページ
	 */
	private void setThumbnailToView(PageData dest) {
		System.out.println("FreeMemory:" + Runtime.getRuntime().freeMemory());

		// The user code and the one-based page number together select the thumbnail to fetch.
		String userCode = mApplication.getAuthSettingDataHolder().getUserCode();

		// サムネイルを取得
		InputStream in = mThumbnail.getThumbnailInputStream(dest.page_no, userCode);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888, e.g. a 1000x1400 page
		// takes 2.8 MB instead of 5.6 MB.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		
		opt.inJustDecodeBounds = true;
		
		// 等倍でデコードする
		dest.image_info.scale = 1;
		// A sample size of 1 decodes at full size, matching the scale of 1 recorded for
		// startPreview.
		opt.inSampleSize = 1;
		opt.inJustDecodeBounds = false;

		//デコード
		Bitmap bmp = BitmapFactory.decodeStream(in, null, opt);

		// 回転処理
		Matrix matrix = new Matrix();
		// Rotation 0 keeps the decoded bitmap; otherwise a filtered rotated copy replaces it and
		// the original is recycled, e.g. 90 degrees turns 800x1100 into 1100x800.
		int rotate = mThumbnail.getRotate();
		// ・回転角度分回転
		if (rotate == 0) {
			dest.image_info.bitmap_preview = bmp;
		} else {
			matrix.postRotate(rotate);
			// 回転した画像を作成
			Bitmap bmp_rotate = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
					matrix, true);
			bmp.recycle();
			dest.image_info.bitmap_preview = bmp_rotate;
		}
	}
	
	/**
	 * 送信実行中画面を表示するクラス
	 */
	public class RunningViewManager implements Animation.AnimationListener {
		private RelativeLayout view_running;

		private ViewGroup parent;
		/**
		 * Set once and never cleared in the shown code, so after the first display every later
		 * call only refreshes the text.
		 */
		private boolean isRunningDisplayed; // 実行中画面を表示しているか
		// UIオブジェクト
		TextView text_cur_original_num;
		TextView text_total_dest_num;
		TextView text_rest_memory_num;
		ViewFlipper flipper_running_anim;
		FrameLayout container_anime;

		public RunningViewManager(ViewGroup parent, RelativeLayout view, TextView textOrgCopy,
				TextView textNumberOfDestinations, TextView textRestMemoryNum) {
			this.parent = parent;
			view_running = view;
			text_cur_original_num = textOrgCopy;
			text_total_dest_num = textNumberOfDestinations;
			text_rest_memory_num = textRestMemoryNum;
			container_anime = (FrameLayout) view.findViewById(R.id.main_send_running_anim);
		}

		/**
		 * ジョブ実行中画面を表示します。また、2回目以降の呼び出しでは実行中画面の表示内容を最新の値に更新します。<br>
		 *
		 * @param rest_memory 残メモリ
		 * @param cur_original_num 原稿枚数
		 * @param total_dest_num 宛先数
		 */
		public synchronized void dispRunningView(String rest_memory, int cur_original_num,
				int total_dest_num) {
			// ダイアログが表示されていなければ生成
			if (!isRunningDisplayed) {
				// Set before updateRunningInfo, which writes the texts only while this flag is
				// true.
				isRunningDisplayed = true;
				Log.i(TAG, String.format("dispRunningView()"));

				// ダイアログの各項目の表示情報を更新
				updateRunningInfo(rest_memory, cur_original_num, total_dest_num);

				// Kept invisible during the entry animation and made visible in onAnimationEnd.
				view_running.setVisibility(View.INVISIBLE);

				// ダイアログのレイアウトをビューグループに付けていなければ追加
				if (view_running.getParent() == null) {
					// Attached only if it has no parent yet, since a view can have only one
					// parent.
					parent.addView(view_running);
				}
				flipper_running_anim = (ViewFlipper) LayoutInflater.from(PreviewActivity.this)
						.inflate(R.layout.fax_send_running_send, null, false);
				container_anime.addView(flipper_running_anim);
				// The frames of the inflated flipper advance every 80 ms.
				flipper_running_anim.setFlipInterval(80);
				flipper_running_anim.startFlipping();

				final Animation anime = AnimationUtils.loadAnimation(PreviewActivity.this,
						R.anim.simpleui_open_enter);
				anime.setFillAfter(false);
				anime.setFillBefore(true);
				// This manager is the listener, so the end of the entry animation reveals the
				// overlay and starts the close timer.
				anime.setAnimationListener(this);
				view_running.startAnimation(anime);
			} else {
				// ダイアログが既に生成済みであれば、各項目の表示内容を更新
				updateRunningInfo(rest_memory, cur_original_num, total_dest_num);
			}
		}

		/**
		 * ダイアログ内の各項目の表示情報を更新します。
		 *
		 * @param rest_memory 残メモリ
		 * @param cur_original_num 原稿枚数
		 * @param total_dest_num 宛先数
		 */
		public void updateRunningInfo(String rest_memory, int cur_original_num, int total_dest_num) {
			if (isRunningDisplayed) {
				text_cur_original_num.setText(String.valueOf(cur_original_num));
				text_total_dest_num.setText(String.valueOf(total_dest_num));
				text_rest_memory_num.setText(rest_memory + "%");
			}
		}

		/**
		 * Running表示をするか、どうかを取得する。
		 *
		 * @return true:表示済み、false:未表示
		 */
		public boolean isDisp() {
			return isRunningDisplayed;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// After the entry animation the overlay is shown and the close is scheduled 4000 ms
			// later.
			if (isRunningDisplayed) {
				view_running.setVisibility(View.VISIBLE);

				// 一定時間後にジョブを終了して画面を閉じる
				actStartRemoveTimer(4 * 1000);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		Timer mTimer;

		/**
		 * A Timer runs its task on its own thread, so the task posts to the UI handler; there
		 * REQUEST_JOB_END is sent before finish().
		 */
		private void actStartRemoveTimer(long timeoutMillis) {
			mTimer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.REQUEST_JOB_END);
							finish();
						}
					});
				}
			};
			mTimer.schedule(task, timeoutMillis);
		}

	}

	/**
	 * ジョブが停止・キャンセル・異常終了したらプレビューを抜ける。
	 */
	class FaxJobAttributeListenerImpl implements FaxJobAttributeListener {

		/**
		 * Only the job state is used; updates that carry no state are ignored.
		 */
		@Override
		public void updateAttributes(FaxJobAttributeEvent faxEvent) {

			FaxJobAttributeSet jobAttributes = faxEvent.getUpdateAttributes();
			// ジョブステートが変更された場合
			FaxJobState jobState = (FaxJobState) jobAttributes.get(FaxJobState.class);

			//ジョブステートがnullの場合はスキップ
			if (jobState == null) {
				return;
			}

			switch (jobState) {
			// A completed job leaves the screen only when its status details carry the scan-stop
			// message; other completions are ignored here.
			case COMPLETED:
				// ジョブが停止された場合
				if (isStopJob(jobAttributes)) {
					// プレビューを抜ける
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					setResult(RESULT_ABORTED, intent);
					finish();
				}
				break;
			// CANCELED falls through to ABORTED: both set RESULT_ABORTED, cancel the image task
			// and finish.
			case CANCELED:
				// ジョブがキャンセルされた場合
			case ABORTED:
				//ジョブが異常終了した場合
				// プレビューを抜ける
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(RESULT_ABORTED, intent);
				if (mGetImageTask != null) mGetImageTask.cancel(true);
				finish();
				break;
			default:
			}
		}

		/**
		 * Returns true if any status detail's message equals the key below; a null attribute set
		 * or missing details give false.
		 */
		private boolean isStopJob(FaxJobAttributeSet jobAttributes) {

			boolean isCanceledFlag = false;

			if (jobAttributes != null) {
				FaxStatusDetails statusDetails = (FaxStatusDetails) jobAttributes
						.get(FaxStatusDetails.class);
				if (statusDetails != null) {
					Iterator<StatusDetail> iterator = statusDetails.iterator();
					while (iterator.hasNext()) {
						StatusDetail statusDetail = iterator.next();
						if ("msg_fax_scanstop".equals(statusDetail.getMessage())) {
							isCanceledFlag = true;
						}
					}
				}
			}
			return isCanceledFlag;
		}
	}
}
