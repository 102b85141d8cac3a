/*
 * Renders each game frame on a SurfaceView: the remaining-tap number, an egg sprite chosen by
 * progress, the share and icon buttons, and a closing text when nothing remains. Layout uses a
 * 480-wide base space, and every draw scales x, y, width and height by the same factor,
 * displayWidth / 480, so shapes keep their aspect. Execute paints into a reused off-screen bitmap
 * and then copies it to the locked surface canvas. Each frame it reads Click's count and flags,
 * and the static animFlag that Click sets starts a two-frame shake.
 */
package selvitia.android.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import elvodex.android.com.R;

/**
 * ゲーム画面を描画するSurfaceView
 *
 */
public final class DrawViewManager extends SurfaceView implements SurfaceHolder.Callback{
	private static final int BASE_DISPLAY_HEIGHT = 800;
	private static final int BASE_DISPLAY_WIDTH = 480;
	private SurfaceHolder holder;
	/**
	 * Static so that the static getDisplayFractionWidth can use it; the constructor sets it and
	 * surfaceChanged overwrites it.
	 */
	private static int displayHeight;
	private static int displayWidth;
 	private Bitmap offScreen;
	private static ArrayList<String> debugList;
	private Paint paint;
	private Rect src;
	private RectF dst;
	public final static int SHARE_W = 110;
	public final static int SHARE_H = 70;
	/**
	 * Base coordinates: 480 - 110 = 370, so the share button touches the right edge.
	 */
	public final static float SHARE_X = DrawViewManager.getBaseDisplayWidth() - SHARE_W;
	/**
	 * Starts at 800 - 100 - 70 = 630 and is recomputed in the constructor from the real height.
	 */
	public static float SHARE_Y = DrawViewManager.getBaseDisplayHeight() - 100 - SHARE_H;
	public final static int ICON_W = 72;
	public final static int ICON_H = 72;
	public static float ICON_Y = DrawViewManager.getBaseDisplayHeight() - 100 - ICON_H;
	/**
	 * 102 - 72 = 30 base units from the left edge.
	 */
	public final static float ICON_X = 102 - ICON_W;
	public static boolean animFlag = false;	// アニメーションを制御
	public static int animCount = 0;

	/**
	 * Descending thresholds on the remaining count. The first index whose value is below the
	 * remaining count picks egg frame index-1, and the final -1 still matches when the remaining
	 * count is 0.
	 */
	private int[] eggBreakNum = {1000000, 999000, 995000, 990000, 950000, 900000, 500000, 100000, 10000, -1};
	
	private Bitmap numImage01;	// 画像 数字01
	private Bitmap numImage02;	// 画像 数字02
	/**
	 * The digit sheet currently in use; drawNum switches it between the two sheets each frame.
	 */
	private Bitmap numImage;	// 画像
	private Bitmap eggImage;	// 画像 卵
	private Bitmap shareImage;	// 画像 シェアボタン
	private Bitmap lastTextImage;	// 画像 最終テキスト
	private Bitmap shareClickImage;	// 画像 シェアボタン(押下時)
	private Bitmap dotIconImage;	// 画像 ドットアイコン
	
	private Click click;
	
	public final static int LEFT_JUSTIFY = 0;
	public final static int CENTERING = 1;
	public final static int RIGHT_JUSTIFY = 2;
	/**
	 * Glyph width is size / 1.3, so size 48 gives glyphs 36 wide.
	 */
	public final static float FONT_RATIO = 1.3f;
	/**
	 * The digit sheet has 11 cells in one row: digits 0 to 9, then a comma in cell 10.
	 */
	private final static int NUM_IMAGE_WIDTH = 11;
	private final static int NUM_IMAGE_HEIGHT = 1;
	public DrawViewManager(Context context, int displayWidth, int displayHeight, GetResourceClass grc, Click click) {
		super(context);
		DrawViewManager.displayWidth = displayWidth;
		DrawViewManager.displayHeight = displayHeight;
		
		getHolder().addCallback(this);
		getHolder().setFixedSize(DrawViewManager.displayWidth, DrawViewManager.displayHeight);
		setFocusable(true);
		requestFocus();
		
		this.paint = new Paint();
		paint.setColor(Color.RED);
		
		debugList = new ArrayList<String>();
		debugList.clear();
		
		src = new Rect(0, 0, 0, 0);
		dst = new RectF(0, 0, 0, 0);
		
		numImage01 = grc.getBitmap(R.drawable.number01);
		numImage02 = grc.getBitmap(R.drawable.number02);
		numImage = grc.getBitmap(R.drawable.number01);
		eggImage = grc.getBitmap(R.drawable.egg);
		shareImage = grc.getBitmap(R.drawable.share);
		lastTextImage = grc.getBitmap(R.drawable.lasttext);
		shareClickImage = grc.getBitmap(R.drawable.share3);
		dotIconImage = grc.getBitmap(R.drawable.icon_72);
		// Converts the real height into base units and places the buttons 100 units above the
		// bottom. For a 720x1280 surface: 1280 / 1.5 = 853.3, minus 170 = 683.3.
		SHARE_Y = displayHeight / this.getDisplayFractionWidth() - 100 - SHARE_H;
		ICON_Y = displayHeight / this.getDisplayFractionWidth() - 100 - ICON_H;
		
		this.click = click;
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		displayWidth = width;
		displayHeight = height;
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	/**
	 * 1フレーム分を描画する
	 * 各Drawメソッドを呼び出す
	 */
	public void Execute(){
		this.holder = getHolder();
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas();
			synchronized (holder) {
				if(canvas != null){
					// Allocated on the first frame at the canvas size and reused for every later
					// frame.
					if(this.offScreen == null){
						this.offScreen = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
					}
					Canvas offCanvas = new Canvas(this.offScreen);
					if(offCanvas != null){
						// Drawing order sets layering: the buttons and the closing text paint over
						// the egg.
						offCanvas.drawColor(Color.BLACK);
						drawNum(offCanvas);
						if(!animFlag){
							drawEgg(offCanvas);
						}else{
							animEgg(offCanvas);	
						}
						drawShare(offCanvas);
						drawIcon(offCanvas);
						drawLastText(offCanvas);
					}
					for(int i=0; i<debugList.size(); i++){
						String word = debugList.get(i);
						debug(offCanvas, word, 0, 20 * i + 20);
					}
					// Emptied every frame, so only entries added since the previous frame are
					// considered.
					debugList.clear();
					
					canvas.save();
					canvas.drawBitmap(this.offScreen, 0, 0, null);
					canvas.restore();
				}
			}
		}catch(Exception e){
			Log.e("CANVAS", "canvas is break." + e.getMessage());
		}catch(OutOfMemoryError e){
			Log.e("MEMORY", "out of memory is DrawViewManager" + e.getMessage());
		}finally{
			// Only a canvas that was actually locked is unlocked and posted.
			if(canvas != null){
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	public void Destroy() {
		this.holder = null;
		// offScreen is still null if the game ends before Execute drew a frame.
		if(this.offScreen != null && !this.offScreen.isRecycled()){
			this.offScreen.recycle();
			this.offScreen = null;	
		}
		this.paint = null;
		this.src = null;
		this.dst = null;
		this.numImage01 = null;
		this.numImage02 = null;
		// The list is static, so this clears it for every instance.
		DrawViewManager.debugList = null;
	}
	
	/**
	 * 描画メソッド群
	 */
	private void drawEgg(Canvas canvas){
		for(int i=0; i<this.eggBreakNum.length; i++){
			// Example: count 2000 gives remaining 998000. Index 0 (1000000) and index 1 (999000)
			// are not below it, index 2 (995000) is, so frame 1 is drawn.
			if(this.eggBreakNum[i] < Click.MAX_PANCH - click.getCountNum()){
				// The egg is 368x480 base units, centred at (480 - 368) / 2 = 56, and cut from a
				// sheet of 9 columns.
				draw(eggImage, (DrawViewManager.getBaseDisplayWidth() - 368) / 2, 160, 368, 480, 0, true, true, 9, 1, i-1, 0, 255, true, canvas);
				break;
			}
		}
	}
	
	/**
	 * Picks the egg frame the same way as drawEgg and shifts it by 5 units, left on odd frames and
	 * right on even ones. After a tap, frame 1 (animCount 1) is drawn at -5 and frame 2 at +5,
	 * then the shake stops.
	 */
	private void animEgg(Canvas canvas){
		DrawViewManager.animCount++;
		for(int i = 0; i < eggBreakNum.length; i++){
			if(eggBreakNum[i] >= Click.MAX_PANCH - click.getCountNum()){
				continue;
			}
			if(animCount % 2 == 0){
				draw(eggImage, (DrawViewManager.getBaseDisplayWidth() - 368) / 2 + 5, 160, 368, 480, 0, true, true, 9, 1, i-1, 0, 255, true, canvas);
			}else{
				draw(eggImage, (DrawViewManager.getBaseDisplayWidth() - 368) / 2 - 5, 160, 368, 480, 0, true, true, 9, 1, i-1, 0, 255, true, canvas);
			}
			break;
		}
		if(DrawViewManager.animCount >= 2){
			DrawViewManager.animCount = 0;
			DrawViewManager.animFlag = false;
		}
	}
	
	private void drawNum(Canvas canvas){
		// When 10000 or fewer taps remain, the number is drawn with the second digit sheet.
		if(eggBreakNum[8] >= Click.MAX_PANCH - click.getCountNum()){
			numImage = numImage02;
		}else{
			numImage = numImage01;
		}
		// Goes to the long overload. Size 48 gives glyphs 36 wide, so "1,000,000" (9 chars) starts
		// at 468 - 324 = 144.
		draw(Click.MAX_PANCH - click.getCountNum(), DrawViewManager.getBaseDisplayWidth()/10, 30, 65, true, true, 255, true, RIGHT_JUSTIFY, DrawViewManager.getBaseDisplayWidth() - 12, canvas);
	}
	
	private void drawShare(Canvas canvas){
		// The pressed image shows only while the current touch is on the share region and a share
		// has been started.
		if(click.counterFlag == 1 && click.shareFlag){
			draw(shareClickImage, SHARE_X, SHARE_Y, SHARE_W, SHARE_H, 0, true, true, 255, true, canvas);	
		}else{
			draw(shareImage, SHARE_X, SHARE_Y, SHARE_W, SHARE_H, 0, true, true, 255, true, canvas);
		}
	}
	
	private void drawIcon(Canvas canvas){
		draw(dotIconImage, ICON_X, ICON_Y, ICON_W, ICON_H, 0, true, true, 255, true, canvas);
	}
	
	private void drawLastText(Canvas canvas){
		// Shown only when the remaining count is exactly 0.
		if(Click.MAX_PANCH - click.getCountNum() == 0){
			draw(lastTextImage, 20, 120, 440, 55, 0, true, true, 255, true, canvas);	
		}
	}
	
	/**
	 * 指定座標サイズに画像を描画する
	 * @param image リソースイメージ変数
	 * @param x 描画位置x座標
	 * @param y 描画位置y座標
	 * @param w 描画横幅
	 * @param h 描画縦幅
	 * @param rotate 回転角度
	 * @param sx 横軸上下反転
	 * @param sy 縦軸上下反転
	 * @param alpha 透明度
	 * @param show true..表示, false..非表示
	 */
	public void draw(Bitmap image, float x, float y, int w, int h, float rotate, boolean sx, boolean sy, int alpha, boolean show, Canvas canvas){
		if(show && image != null){
			float x_ = x * this.getDisplayFractionWidth();
			float y_ = y * this.getDisplayFractionWidth();
			int w_ = (int)(w * this.getDisplayFractionWidth());
			int h_ = (int)(h * this.getDisplayFractionWidth());
			// Drawn only if a corner lands on screen and the size is still positive after int
			// truncation.
			if(isDisplayDraw(x_, y_, w_, h_) && w_ > 0 && h_ > 0){
				int x__, y__, w__, h__;
				float s_x = 1;
				float s_y = 1;
				// For a flip, the bounds start at -(x+w), so the later scale of -1 maps them back
				// onto x..x+w, mirrored.
				if(!sx){
					s_x *= -1;
					x__ = (int) ((x_ + w_) * s_x);
					w__ = w_;
				}else{
					x__ = (int) (x_);
					w__ = (int) (w_ * s_x);
				}
				if(!sy){
					s_y *= -1;
					y__ = (int) ((y_ + h_) * s_y);
					h__ = h_;
				}else{
					y__ = (int) (y_);
					h__ = (int) (h_ * s_y);
				}
				
				BitmapDrawable bd = this.resize(image, x__, y__, w__, h__, canvas);
				this.paint.setAlpha(alpha);
				this.paint.setAntiAlias(true);

				canvas.save();
				canvas.scale(s_x, s_y);
				// The pivot is the image centre, expressed in the flipped coordinate space.
				canvas.rotate(rotate, (w_/2 + x_) * s_x, (h_/2 + y_) * s_y);
				// Matches the high density that GetResourceClass gives every bitmap.
				canvas.setDensity(DisplayMetrics.DENSITY_HIGH);
				bd.setAlpha(alpha);
				bd.setAntiAlias(true);
				bd.draw(canvas);
				canvas.restore();
			}
		}
	}
	
	/**
	 * 指定座標サイズに画像を描画する(画像切り取り)
	 * @param image リソースイメージ変数
	 * @param x 描画位置x座標
	 * @param y 描画位置y座標
	 * @param w 描画横幅
	 * @param h 描画縦幅
	 * @param rotate 回転角度
	 * @param sx 横軸上下反転
	 * @param sy 縦軸上下反転
	 * @param wCutNum 横軸の切り取る数
	 * @param hCutNum 縦軸の切り取る数
	 * @param cutW 切り取る横軸位置
	 * @param cutH 切り取る縦軸位置
	 * @param alpha 透明度
	 * @param show true..表示, false..非表示
	 */
	public void draw(Bitmap image, float x, float y, int w, int h, float rotate, boolean sx, boolean sy, int wCutNum, int hCutNum, int cutW, int cutH, int alpha, boolean show, Canvas canvas){
		if(show && image != null){
			float x_ = x * this.getDisplayFractionWidth();
			float y_ = y * this.getDisplayFractionWidth();
			int w_ = (int)(w * this.getDisplayFractionWidth());
			int h_ = (int)(h * this.getDisplayFractionWidth());
			
			this.paint.setAlpha(alpha);
			this.paint.setAntiAlias(true);
			// Wraps cutW into the column range, so 12 with 11 columns becomes 1.
			while(wCutNum <= cutW){
				cutW -= wCutNum;
			}
			while(hCutNum <= cutH){
				cutH -= wCutNum;
			}
			// Guards the divisions below against zero.
			if(wCutNum <= 0){wCutNum = 1;}
			if(hCutNum <= 0){hCutNum = 1;}
			// Cell size is the sheet size divided by the cell count. For a 550-wide sheet with 11
			// cells, digit 3 takes source x 151 to 200; the +1 skips each cell's first column and
			// row of pixels.
			int cutWid = image.getWidth() / wCutNum;
			int cutHei = image.getHeight() / hCutNum;
			src.left = cutWid * cutW + 1;
			src.top = cutHei * cutH + 1;
			src.right = cutWid * cutW + cutWid;
			src.bottom = cutHei * cutH + cutHei;
			
			float sx_ = 1;
			float sy_ = 1;
			// Flipping works as in the plain overload: dst is set to negative coordinates that the
			// later scale of -1 maps back into place.
			if(!sx){
				sx_ *= -1;
				dst.left = (int) (-x_ - w_);
				dst.right = (int) (-x_);
			}else{
				dst.left = x_;
				dst.right = w_ + x_;
			}
			if(!sy){
				sy_ *= -1;
				dst.top = (int) (-y_ - h_);
				dst.bottom = (int) (-y_);
			}else{
				dst.top = y_;
				dst.bottom = h_ + y_;
			}
			
			canvas.save();
			canvas.scale(sx_, sy_);
			canvas.rotate(rotate, (w_/2 + x_) * sx_, (h_/2 + y_) * sy_);
			// drawBitmap stretches the source cell into dst, and paint carries the alpha.
			canvas.drawBitmap(image, src, dst, paint);
			canvas.setDensity(DisplayMetrics.DENSITY_HIGH);
			canvas.restore();
		}
	}
	
	public void draw(String str, float x, float y, int size, float rotate, boolean sx, boolean sy, int alpha, boolean show, int justify, float lastX, Canvas canvas){
		if(show){
			// Only digits and commas are drawn. Other characters still take a slot, because
			// position depends on i.
			char[] s = str.toUpperCase().toCharArray();
			int fontSizeH = size;
			int fontSizeW = (int)(size / FONT_RATIO);
			if(justify == CENTERING){
				// Centres the text on the midpoint of x and lastX by subtracting half the text
				// width.
				x = (x + lastX)/2 - s.length * fontSizeW / 2;
			}else if(justify == RIGHT_JUSTIFY){
				// The text ends exactly at lastX.
				x = (lastX - s.length * fontSizeW);
			}
			for(int i=0; i<s.length; i++){
				if(s[i] >= '0' && s[i] <= '9'){
					int code = s[i] - '0';
					int cutW = code % NUM_IMAGE_WIDTH;
					int cutH = code / NUM_IMAGE_WIDTH;
					this.draw(numImage, x + (i * fontSizeW), y, fontSizeW, fontSizeH, 0, sx, sy, NUM_IMAGE_WIDTH, NUM_IMAGE_HEIGHT, cutW, cutH, alpha, show, canvas);
				}else if(s[i] == ','){
					this.draw(numImage, x + (i * fontSizeW), y, fontSizeW, fontSizeH, 0, sx, sy, NUM_IMAGE_WIDTH, NUM_IMAGE_HEIGHT, 10, 0, alpha, show, canvas);
				}
			}
		}
	}
	
	public final void draw(int num, float x, float y, int size, boolean sx, boolean sy, int alpha, boolean show, int justify, int lastX, Canvas canvas){
		// Builds decimal digits with a comma before every group of three. For 1234: i=4 gives
		// "1,", then 2, 3 and 4, giving "1,234". Zero skips the loop and gets "0" appended; a
		// negative number yields an empty string and draws nothing.
		int digitNum = 0;
		int num_ = num;
		String stringNum = "";
		while(num_ >= 1){
			num_/=10;
			digitNum++;
		}
		num_ = num;
		for(int i = digitNum; i>=1; i--){
			int upNum = num_ / (int)Math.pow(10, i-1);
			stringNum = stringNum.concat(""+upNum);
			if(i%3 == 1 && i != 1){
				stringNum = stringNum.concat(",");
			}
			num_ -= (int)(upNum * Math.pow(10, i-1));
		}
		if(num == 0){
			stringNum = stringNum.concat("0");
		}
		draw(stringNum, x, y, size, 0, sx, sy, alpha, show, justify, lastX, canvas);
	}
	
	public final void draw(long num, float x, float y, int size, boolean sx, boolean sy, int alpha, boolean show, int justify, int lastX, Canvas canvas){
		int digitNum = 0;
		long num_ = num;
		String stringNum = "";
		while(num_ >= 1){
			num_/=10;
			digitNum++;
		}
		num_ = num;
		for(int i = digitNum; i>=1; i--){
			// Higher digits are already removed from num_, so upNum is a single digit and fits an
			// int.
			int upNum = (int)(num_ / (long)Math.pow(10, i-1));
			stringNum = stringNum.concat(""+upNum);
			if(i%3 == 1 && i != 1){
				stringNum = stringNum.concat(",");
			}
			num_ = (long)(num_ - upNum * Math.pow(10, i-1));
		}
		if(num == 0){
			stringNum = stringNum.concat("0");
		}
		draw(stringNum, x, y, size, 0, sx, sy, alpha, show, justify, lastX, canvas);
	}
	
	/**
	 * 描画関連のメソッド群
	 */
	public static int getBaseDisplayWidth(){
		return BASE_DISPLAY_WIDTH;
	}
	public static int getBaseDisplayHeight(){
		return BASE_DISPLAY_HEIGHT;
	}
	public static float getDisplayFractionWidth(){
		// The same factor scales both axes; for example, 720 wide gives 1.5.
		return (float)DrawViewManager.displayWidth / DrawViewManager.getBaseDisplayWidth();
	}
	private BitmapDrawable resize(Bitmap image, int x_, int y_, int w_, int h_, Canvas canvas){
		// Only wraps the bitmap and sets bounds; the drawable stretches to those bounds when
		// drawn. A new drawable is made on every call.
		BitmapDrawable bd = new BitmapDrawable(image);
		bd.setBounds(x_, y_, x_ + w_, y_ + h_);
		return bd;
	}
	
	/**
	 * 汎用メソッド群
	 */
	public static void addDebug(String debugStr){
	}
	private void debug(Canvas canvas, String s, int x, int y){
		paint.setTextSize(16);
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
	}
	
	private boolean isDisplayDraw(float x, float y, int w, int h){
		// True if any of the four corners lies on screen, so an image whose corners all fall
		// outside returns false even when it covers the screen.
		if((x >= 0 && x <= displayWidth && y >= 0 && y <= displayHeight) ||
		   (w + x >= 0 && w + x <= displayWidth && y >= 0 && y <= displayHeight) || 
		   (x >= 0 && x <= displayWidth && h + y >= 0 && h + y <= displayHeight) ||
		   (w + x >= 0 && w + x <= displayWidth && h + y >= 0 && h + y <= displayHeight)){
			return true;
		}
		return false;
	}
}
