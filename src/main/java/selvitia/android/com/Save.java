/*
 * Stores a count and a running play time in a private app file as two lines, "Count:n" and
 * "Time:n", and reads them back into fields exposed through getters. fileToData reads the file
 * line by line; a missing file is recreated with zeros and read again. save replaces the stored
 * count but adds the given time to the play time already held, so fileToData should run first if
 * the total is to include earlier saved time.
 */
package selvitia.android.com;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class Save{

	private Context context;
	private final String FILE_NAME="saveData.txt";
	// A failed read or write is tried again at most this many times, then given up.
	private final int RETRY_MAX=3;
	private long count;
	private int playTime;

	public Save(Context _context){
		context=_context;
		count=0;
		playTime=0;
	}
	public void fileToData(){
		fileToString(0);
	}
	/**
	 * num replaces the count, while time is added to playTime, so saving the same session time
	 * twice counts it twice.
	 */
	public void save(final long num,final int time){
		final String saveData=dataToString(num,time);
		System.out.println("NUM:"+num);
		saveFile(saveData,0);
	}
	public int getPlayTime(){
		return playTime;
	}
	public long getCount(){
		return count;
	}

	/**
	 *ファイルを一行ずつ読み込んで、データへ変換する関数
	 */
	private void fileToString(final int retry){
		// try-with-resources closes both readers even when a read fails.
		try(FileInputStream fin=context.openFileInput(FILE_NAME);
			BufferedReader in = new BufferedReader(new InputStreamReader(fin))){
			String str=in.readLine();
			while(str!=null){
				stringToData(str);
				str=in.readLine();
			}
		}catch (FileNotFoundException e){
			Log.e("readFileError",e.toString());
			resetFile();
			if(retry<RETRY_MAX)fileToString(retry+1);
		}catch (IOException e){
			Log.e("IOError",e.toString());
			if(retry<RETRY_MAX)fileToString(retry+1);
		}
	}

	/**
	 *読み込んだ文字列をカウントとプレイタイムへ変換する関数
	 */
	private void stringToData(String str){
		// Lines with neither prefix are ignored, and a later line with the same prefix overwrites
		// the earlier value; "Count:42" splits into "Count" and "42".
		if(str.startsWith("Count:")){
			final String array[]=str.split(":", 0);
			count=Long.parseLong(array[1]);
			System.out.println("COUNT:"+count);
		}else if(str.startsWith("Time:")){
			final String array[]=str.split(":", 0);
			playTime=Integer.parseInt(array[1]);
		}
	}
	/**
	 *カウントとプレイタイムを文字列へ変換し、結合する関数
	 */
	private String dataToString(final long _count,final int _playTime){
		String str="";
		count=_count;
		// Example: a playTime of 120 read from the file plus an _playTime of 30 writes Time:150.
		playTime+=_playTime;

		str=str.concat("Count:"+count+"\n");
		str=str.concat("Time:"+playTime+"\n");

		return str;
	}
	/**
	 *文字列をファイルに放り込む関数
	 */
	private void saveFile(final String saveData,final int retry){
		// MODE_PRIVATE replaces the whole file with saveData on each write.
		try(FileOutputStream fileOutputStream=context.openFileOutput(FILE_NAME,Context.MODE_PRIVATE)){
			fileOutputStream.write(saveData.getBytes());
		}catch (Exception e){
			Log.e("outputError",e.toString());
			if(retry<RETRY_MAX)saveFile(saveData,retry+1);
		}
	}
	/**
	 *セーブファイルをリセットする関数
	 */
	public void resetFile(){
		// Writes zeros to the file and also clears the in-memory fields, so the getters match the
		// file.
		String saveData="";
		saveData=saveData.concat("Count:"+0+"\n");
		saveData=saveData.concat("Time:"+0+"\n");
		saveFile(saveData,0);
		count=0;
		playTime=0;
	}
}
