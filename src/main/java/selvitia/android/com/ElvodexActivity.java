/*
 * Runs a game screen: onCreate builds the resource loader, save data, click handler, drawing view
 * and input manager, then starts a worker thread on this same Runnable. Each loop pass paces
 * itself with FpsManager, then calls Execute on input, click and draw in that order. Ad and
 * cross-promotion views are layered over the game view, and their controllers are driven from the
 * lifecycle and back-key callbacks. The volatile deleteTaskFlag, set in onDestroy, is the only way
 * the loop stops; the thread then tears down the game objects and calls finish.
 */
package selvitia.android.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.concurrent.TimeUnit;

import jp.basicinc.gamefeat.android.sdk.view.GameFeatRectBannerView;
import jp.co.cayto.appc.sdk.android.AppC;
import jp.live_aid.aid.AdController;

//Activityを継承する
public class ElvodexActivity extends Activity implements Runnable{
    //class変数
    private DrawViewManager drawManager;
    private InputManager inputManager;
    private GetResourceClass getResource;
    private AppC mAppC;
    private AdController mAidAdController = null;
    private Click click;
    private Save save;

    private FpsManager fpsManager;

    /**
     * Set once in the constructor to 30 and handed to FpsManager, which turns it into the
     * per-frame sleep used by run.
     */
    private final int REPEAT_INTERVAL;

    //Threadの作成
    private Thread mainLoop = null;

    //フラグ
    private volatile boolean deleteTaskFlag;		// 自作スレッドを消すフラグ

    /////アクティビティがメモリに保持されていないか、再生成される場合////////////////////////////////////////////////////////////////////////

    //コンストラクタ
    public ElvodexActivity()
    {
        REPEAT_INTERVAL = 30;
    }

    //onCreate(Bundle savedInstance)
    //アクティビティが生成されるとき，必ず発行される


    @SuppressWarnings("deprecation")
    public void onCreate( Bundle savedInstance )
    {
        //アクティビティが再生成されても，実行開始時の画面を持続する
        super.onCreate( savedInstance );

        //アプリケーションコンテキスト（今後生成するクラスたちで必要）
        Context		c = getApplicationContext();

        //フルスクリーン表示
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

        //タイトルバー非表示
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        //デバイス情報取得
        WindowManager w_manager = (WindowManager)getSystemService( Context.WINDOW_SERVICE );
        Display			display = w_manager.getDefaultDisplay();

        ////////各クラスの配置と初期化///////////////////////////////

        //ResourceClassの生成
        getResource = new GetResourceClass( c );

        //Saveの生成
        save = new Save(c);
        // Stored data is read before Click is built, because Click receives this Save instance.
        save.fileToData();

        //Clickの生成
        click = new Click(save,this);

        //DrawViewManagerの生成
        drawManager = new DrawViewManager( c , display.getWidth() , display.getHeight() , getResource, click);
        // The game view goes in first, so the views added later with addContentView are stacked
        // above it.
        setContentView( drawManager );

        //InputManagerの生成
        inputManager = new InputManager();
        inputManager.Initialize();

        //fpsManagerの生成
        fpsManager = new FpsManager( REPEAT_INTERVAL );

        //スレッド消すフラグ
        deleteTaskFlag = false;

        //スレッドの開始
        mainLoop = new Thread( this );
        // The thread starts here, before the ad views below are created, so the loop may already
        // be running while onCreate continues.
        mainLoop.start();

        //google広告のLinearLayout設定
        AdView adView = new AdView( this, AdSize.SMART_BANNER, "ca-app-pub-0000000000000000/0000000000" );
        adView.loadAd( new AdRequest() );
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT );
        adView.setLayoutParams( params );
        LinearLayout layout = new LinearLayout( this );
        layout.addView( adView );
        layout.setGravity( Gravity.BOTTOM );
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT );
        // A full-screen layout with bottom gravity holds the banner, which pins it to the bottom
        // edge over the game.
        this.addContentView( layout, layoutParams );

        //ここからゲームフィードの設定
        //ターゲットを定義してタマゴが配置されているところに来るように
        float dXPX = display.getWidth()/ (float)DrawViewManager.getBaseDisplayWidth();
        // Each ratio compares the real screen to the base size in DrawViewManager. The smaller
        // ratio is kept so a scaled square still fits both ways; for example, 1.5 across and 2.0
        // down gives 1.5.
        float dYPX = display.getHeight()/ (float)DrawViewManager.getBaseDisplayHeight();
        float dPX;

        if ( dXPX > dYPX )
        {
            dPX = dYPX;
        }
        else
        {
            dPX = dXPX;
        }
        final float cGAMEFEATWPX = 72*dPX;				// ref  72
        final float cGAMEFEATHPX = 72*dPX;
        // Positions are in the base layout's units times dPX. With dPX = 2 the square is 144 px, x
        // = 120 + 144 = 264, and y = height − (200 + 144).
        final float cGAMEFEATXPX = 60*dPX + cGAMEFEATWPX;
        final float cGAMEFEATYPX = display.getHeight() - ( 100*dPX + cGAMEFEATWPX ); // ref 800 - (100 + 72)

        GameFeatRectBannerView bannerView = new GameFeatRectBannerView( this );

        final LinearLayout gameFeatView = new LinearLayout( this );
        LinearLayout.LayoutParams gameFeat = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT );
        bannerView.setLayoutParams( gameFeat );

        gameFeatView.addView( bannerView );

        gameFeatView.setX( cGAMEFEATXPX );
        gameFeatView.setY( cGAMEFEATYPX );
        LinearLayout.LayoutParams gameFeatParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        // The layout's size is forced to the scaled square, which overrides the MATCH_PARENT
        // values passed to the constructor.
        gameFeatParams.width = (int)cGAMEFEATWPX;
        gameFeatParams.height = (int)cGAMEFEATHPX;

        this.addContentView( gameFeatView, gameFeatParams );

        // The null check keeps any controller that already exists instead of building a second
        // one.
        if ( mAidAdController == null ) mAidAdController = new AdController( "YOUR_AID_MEDIA_CODE", this );
        mAppC = new AppC(this);

    }//onCreate()

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAppC.initCutin();

        // Preloading is paired with stopPreloading in onPause, so it only runs while the screen is
        // in the foreground.
        mAidAdController.startPreloading();
    }

    @Override
    protected void onPause()
    {
        mAidAdController.stopPreloading();
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // Setting the flag lets the worker thread leave its loop on its next check; the thread
        // does the cleanup itself.
        super.onDestroy();
        // 自作スレッドを消す
        deleteTaskFlag = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 123 is handled. Both OK and CANCELED reset the share flag and the
        // once-state, and any other result code leaves them unchanged.
        if (requestCode == 123) {

            if(resultCode==RESULT_OK){
                click.shareFlag = false;
                click.setOnce(false);
            }else if(resultCode==RESULT_CANCELED){
                click.shareFlag = false;
                click.setOnce(false);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Math.random returns a value in [0, 1), so about 70% of back presses show the AppC
            // cut-in and the rest show the exit dialog.
            double d = Math.random();
            if( d < 0.7 )
            {
                mAppC.callCutinFinish(99);
            }
            else
            {
                mAidAdController.showDialog( AdController.DialogType.ON_EXIT );
            }
            // Returning false without calling super means the back key never takes the default
            // back action here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //スレッド処理
    @Override
    public void run()
    {
        //無限ループの生成
        while( !deleteTaskFlag )
        {
            ///////FPSの安定///////////////////////////////////
            try
            {
                // FpsManager.state() gives the wait in nanoseconds before the next frame.
                TimeUnit.NANOSECONDS.sleep( fpsManager.state() );
            }
            catch ( InterruptedException e )
            {
                // An interrupt is only logged; the loop continues and runs the frame anyway.
                Log.e( "Looper",
                        "InterruptedException" );
            }
            // Input is processed before click logic, and both before drawing, so each frame draws
            // the state that the latest input produced.
            inputManager.Execute();
            click.Execute();
            drawManager.Execute();
            //////////////////////////////////////////////////
        }//while( !deleteTaskFlag );

        // The loop only exits once the flag is true, so this block runs once, when the thread
        // ends.
        if( deleteTaskFlag )
        {
            drawManager.Destroy();
            getResource.Destroy();

            // Game objects are cleared after Destroy so they can be garbage-collected; click and
            // the ad controllers are kept.
            inputManager = null;
            drawManager = null;
            getResource = null;
            fpsManager = null;
            save=null;

            //ElvodexActivityの終了
            finish();

            mainLoop = null;
        }
    }//run()

    //タッチイベントの処理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DrawViewManager.addDebug("透よ");
        // Touches arrive on the UI thread and are handed to InputManager, which the worker thread
        // reads in its next Execute call.
        inputManager.touchEvent(event);
        // Returning true consumes every touch, so none reach the default Activity handling.
        return true;
    }
}//class ElvodexActivity
