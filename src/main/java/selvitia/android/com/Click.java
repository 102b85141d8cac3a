/*
 * Turns touch input into a count of taps toward MAX_PANCH, and into share or store launches. Each
 * call to Execute reads pointer index 0 from InputManager and checks it against DrawViewManager's
 * share and icon rectangles; a press anywhere else counts as one tap. The count starts from the
 * Save value and is written back after every tap. DrawViewManager reads it through getCountNum,
 * and reads counterFlag and shareFlag to choose the share button image. The once flag makes a held
 * press act only once, and setOnce re-arms it from outside.
 */
package selvitia.android.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Click {
	/**
	 * Total taps so far, clamped to at most MAX_PANCH both on load and after each increment.
	 */
	private long count;
	private int todayCount;
	private Save save;
	private boolean touchDown;
	/**
	 * True once a press has been acted on; it blocks further counting, sharing or store launches
	 * until a release or setOnce clears it.
	 */
	private boolean once;
	private Activity activity;
 	/**
 	 * Region of the latest touch: 0 for the play area, 1 for the share button, 2 for the icon;
 	 * reset to 0 at the start of each pass.
 	 */
 	public int counterFlag;
	public boolean shareFlag;
	/**
	 * Target tap count; DrawViewManager shows MAX_PANCH minus the count, so the display falls from
	 * 1,000,000 to 0.
	 */
	public static long MAX_PANCH = 1000000;
	
	/**
	 * セーブデータから現在のカウントを読み込む
	 */
	public Click(Save save, Activity activity) {
		this.save = save;
		this.count = save.getCount();
		this.todayCount = 0;
		this.touchDown = false;
		this.once = false;
		this.activity = activity;
		// A stored count above the limit is cut back, so the remaining value drawn is at least 0.
		if(this.count >= MAX_PANCH){
			this.count = MAX_PANCH;
		}
		shareFlag = false;
	}
	
	/**
	 * クリック成功判定を行う
	 * クリック成功時にはセーブし加算
	 */
	public void Execute() {
		// The loop runs exactly once, so only pointer index 0 is examined.
		for(int i=0; i<1; i++){
			int ptrId = InputManager.getID(i);
			float touchX = InputManager.getTouchX(ptrId);
			float touchY = InputManager.getTouchY(ptrId);
			counterFlag = 0;
			
			if(DrawViewManager.SHARE_X <= touchX && DrawViewManager.SHARE_X+DrawViewManager.SHARE_W >= touchX && DrawViewManager.SHARE_Y <= touchY && DrawViewManager.SHARE_Y+DrawViewManager.SHARE_H >= touchY){
				counterFlag = 1;
			}
			if(DrawViewManager.ICON_X <= touchX && DrawViewManager.ICON_X+DrawViewManager.ICON_W >= touchX && DrawViewManager.ICON_Y <= touchY && DrawViewManager.ICON_Y+DrawViewManager.ICON_H >= touchY){
				counterFlag = 2;
			}
			if(counterFlag == 0){
				// Down, move and overmove all count as pressing; the first such event adds one tap
				// (count 41 becomes 42), saves it and starts the shake animation.
				if(InputManager.getAction(ptrId).equals(InputManager.ACTION_DOWN) || InputManager.getAction(ptrId).equals(InputManager.ACTION_MOVE) || InputManager.getAction(ptrId).equals(InputManager.ACTION_OVERMOVE)){
					touchDown = true;
					if(!once){
						this.count++;
						this.todayCount++;
						if(this.count >= MAX_PANCH){
							this.count = MAX_PANCH;
						}
						// Saving right after the increment keeps the stored count in step with the
						// number on screen.
						save.save(this.count, 0);
						once = true;
						DrawViewManager.animFlag = true;
					}
				}
				// Releasing on a button does not reach here, so once stays true until the
				// activity's onActivityResult clears it, back from the share chooser or the store.
				if(touchDown && InputManager.getAction(ptrId).equals(InputManager.ACTION_UP)){
					touchDown = false;
					once = false;
				}
			}else if(counterFlag == 1){	// シェアボタン
				if(InputManager.getAction(ptrId).equals(InputManager.ACTION_DOWN) || InputManager.getAction(ptrId).equals(InputManager.ACTION_MOVE) || InputManager.getAction(ptrId).equals(InputManager.ACTION_OVERMOVE)){
					if(!once){
						DrawViewManager.addDebug("シェア状態");
						Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				        sharingIntent.setType("text/plain");
				        
				        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        if(count >= Click.MAX_PANCH){
				        	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "100万のタマゴはもう古い！これからはドットの時代！#ドットをこよなく愛するゲーム" + " URL:https://play.google.com/store/apps/details?id=com.example.eggapp");	
				        }else{
				        	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "100万のタマゴはもう古い！これからはドットの時代！#ドットをこよなく愛するゲーム" + " URL:https://play.google.com/store/apps/details?id=com.example.eggapp");
				        }
				        // The chooser and the store launch both use request code 123, so the
				        // activity gets the same code back from either one.
				        activity.startActivityForResult(Intent.createChooser(sharingIntent , "つぶやく") , 123);
				        once = true;
				        // Makes DrawViewManager draw the pressed share image while the touch stays
				        // on the share region.
				        shareFlag = true;
					}
				}
			}else if(counterFlag == 2){	// GooglePlay誘導ボタン
				if(InputManager.getAction(ptrId).equals(InputManager.ACTION_DOWN) || InputManager.getAction(ptrId).equals(InputManager.ACTION_MOVE) || InputManager.getAction(ptrId).equals(InputManager.ACTION_OVERMOVE)){
					if(!once){
				        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.eggapp");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivityForResult(intent, 123);
						once = true;
					}
				}
			}
		}
	}
	
	public long getCountNum() {
		return this.count;
	}
	
	/**
	 * Re-arms counting and buttons when a press ended somewhere that the release branch in Execute
	 * does not reach.
	 */
	public void setOnce(boolean once) {
		this.once = once;
	}
}
