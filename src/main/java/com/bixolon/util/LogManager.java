package com.bixolon.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 로그 처리
 */
public class LogManager {
    /**
     * The entry value is written as a plain number in the second field of each log line.
     */
    public static int HINT = 0;
    public static int NOTICE = 1;
    public static int WARNING = 2;
    public static int ERROR = 3;
    public static int FATAL = 4;

    private String fileName = "";
    private String logPrefix;

    private static LogManager mInstance;
    private WritingThread writingThreadRunner;
    private Thread writeThread;
    private boolean initInfo = false;
    private JQueue logQ;
    private boolean isDebug = false;
    private boolean isBin = false;

    /**
     * 생성자로 외부에서 접근할 수 없도록 private으로 설정한다.
     */
	private LogManager() {
		logQ = new JQueue(); 
		setConfigLogManager();
	}
	
	/**
	 * 클래스 인스턴스를 가져온다.
	 * @return LogManager 클래스 인스턴스
	 */
	public static LogManager getInstance() {
		// The instance is created on the first call, and every later call returns that same
		// instance.
		if (mInstance == null)
	    	mInstance = new LogManager();
	    	return mInstance;
	}
	
	/**
	 * ini 설정 파일 이름을 가져온다.
	 * @return ini 설정 파일 이름
	 */
	public String getIniFile() {
		String ret = "./bxlJPOS.log";
		return ret;
	}
	
	/**
	 * ini 설정값을 설정한다.
	 */
	private void setConfigLogManager() {	
		fileName = getIniFile();
	}
	
	/**
	 * 로그 정보의 접두어를 설정한다.
	 * @param computerName : 설정할 컴퓨터 이름
	 * @param componentName : 설정할 컴포넌트 이름
	 * @param instanceName : 설정할 인스턴스 이름
	 */
	public void SetLogPrefix(String computerName, String componentName, String instanceName) {
		// For example, "PC","POS","P" gives "PC|POS|P|". This must be called before startLogMan,
		// or start only prints a message.
		logPrefix = computerName + "|" + componentName + "|" + instanceName + "|";
		initInfo = true;
	}
	
	/**
	 * 로그 관리 메니져를 시작한다.
	 */
	public void startLogMan() {
		if (initInfo) {
			writingThreadRunner = new WritingThread();
			File f = new File(fileName);
			// The previous run's log becomes the .bak file and any older .bak is deleted, so one
			// earlier log is kept.
			if (f.exists()) {
				File fileBak = new File(fileName + ".bak");
				if (fileBak.exists()) {
					fileBak.delete();
				}
				f.renameTo(fileBak);	
			}

			writeThread = new Thread(writingThreadRunner);
			// As a daemon it does not keep the JVM alive. Entries still queued at exit are lost
			// unless stopLogMan runs first.
			writeThread.setDaemon(true);
			writeThread.start();	
		} else {
			System.out.println("not initialize log information.");
		}
	}
	
	/**
	 * 로그 관리 메니져를 종료한다. 
	 */
	public void stopLogMan() {
		initInfo = false;
		// This requires an earlier startLogMan with the prefix set; otherwise writingThreadRunner
		// is null.
		writingThreadRunner.halt();
		try {
			writeThread.join();
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * 로그 머리 정보(현재 시각, 항목, 접두어)를 만든다.
	 * @param entry : 로그 항목
	 * @return 로그 머리 정보
	 */
	private CharSequence getLogInfo(int entry) {
		StringBuilder temp = new StringBuilder();
		// The time uses day.month.year and hh (12-hour clock) down to milliseconds, then "|".
		String curTime = new SimpleDateFormat("dd.MM.yyyy hh:mm:ss.SSS|").format(Calendar.getInstance().getTime());
		temp.append(curTime);
		temp.append(entry + "|");
		temp.append(logPrefix);
		
		return temp;
	}
	
	/**
	 * 통신 디버그 정보를 콘솔에 기록한다.
	 * @param Text : 기록할 내용
	 */
	public synchronized void writeCommsDebug(String Text) {
		if (isDebug == true) {
			System.out.println("Comms : " + Text);
		}
	}
	
	
	/**
	 * 디버그 정보를 로그에 기록한다.
	 * @param Text : 기록할 내용
	 */
	public synchronized void writeDebug(String Text) {
		if (isDebug == true) {
			writeLog(0, 0, 0, Text, "");
		}
	}
	
	/**
	 * 힌트 정보를 로그에 기록한다.
	 * @param Text : 기록할 내용
	 */
	public synchronized void writeHint(String Text) {
		writeLog(0, 0, 0, Text, "");
	}
	
	/**
	 * 노티스 정보를 로그에 기록한다.
	 * @param Text : 기록할 내용
	 */
	public synchronized void writeNotice(int SUE, String Text) {
		// SUE goes into the errCodeExt field under entry 1.
		writeLog(1, 0, SUE, Text, "");
	}
	
	/**
	 * 에러 정보를 로그에 기록한다.
	 * @param errCode : 에러 코드
	 * @param errCodeExt : 에러 확장 코드
	 * @param Text : 기록할 내용
	 */
	public synchronized void writeError(int errCode, int errCodeExt, String Text) {
		writeLog(3, errCode, errCodeExt, Text, "");
	}
	
	/**
	 * 로그를 기록한다.
	 * @param entry : 로그 항목
	 * @param Text : 기록할 내용
	 */
	public synchronized void writeLog(int entry, String Text) {
		writeLog(entry, 0, 0, Text, "");
	}
	
	/**
	 * 로그를 기록한다.
	 * @param entry : 로그 항목
	 * @param errCodeExt : 에러 확장 코드
	 * @param Text : 기록할 내용
	 */
	public synchronized void writeLog(int entry, int errCodeExt, String Text) {
		writeLog(entry, 0, errCodeExt, Text, "");
	}
	
	/**
	 * 로그를 기록한다.
	 * @param entry : 로그 항목
	 * @param errCode : 에러 코드
	 * @param errCodeExt : 에러 확장 코드
	 * @param Text : 기록할 내용
	 */
	public synchronized void writeLog(int entry, int errCode, int errCodeExt, String Text) {
		writeLog(entry, errCode, errCodeExt, Text, "");
	}
	
	/**
	 * 로그를 기록한다.
	 * @param entry : 로그 항목
	 * @param errCode : 에러 코드
	 * @param errCodeExt : 에러 확장 코드
	 * @param Text : 기록할 내용
	 * @param additionalText : 추가로 기록할 내용
	 */
	public synchronized void writeLog(int entry, int errCode, int errCodeExt, String Text, String additionalText) {
		StringBuilder temp = new StringBuilder();
		// The line layout is
		// time|entry|computer|component|instance|errCode|errCodeExt|Text[|additionalText]. For
		// entry 3, errCode 111 and Text "x", it ends "|3|PC|POS|P|111|0|x".
		temp.append(getLogInfo(entry));
		temp.append(errCode + "|");
		temp.append(errCodeExt + "|");
		temp.append(Text);
		if (additionalText != null && !additionalText.isEmpty()) {
			temp.append("|" + additionalText);
		}	
		// The writer thread casts each element to StringBuilder, so only StringBuilder may be
		// queued.
		logQ.addLast(temp);
		if (isDebug == true) {
			System.out.println(Text);
		}
	}
	
	/**
	 * 바이너리 데이터를 파일에 기록한다.
	 * @param buffer : 기록할 내용
	 */
	public synchronized void writeBin(byte[] buffer) {
		if (isBin == true) {
			File file = null;
			FileOutputStream fos = null;
			try {
				// Data is appended to a fixed file in the working directory, and only while isBin
				// is true.
				file = new File("./jposptr.bin");
				fos = new FileOutputStream(file, true);
				fos.write(buffer);
				fos.flush();
			} catch (IOException e) {
			} finally {
				try {
					if (fos != null) { fos.close(); }
				} catch (IOException e) {
				}
			}
		}
	}
	
	
	/**
	 * 파일 쓰기 쓰레드
	 */
    class WritingThread extends Thread {
        boolean isTerminated = false;
        
        /**
         * 파일 쓰기 쓰레드를 중지시킨다.
         */
        public void halt() {
        	this.isTerminated = true;
        }
        
        @Override
        public void run() {
        	// The loop polls every 50 ms and opens the file once per batch, closing it after the
        	// queue drains. After halt it still writes what is queued, then ends.
        	while (isTerminated == false || logQ.isEmpty() == false) {
        		if (logQ.isEmpty() == false) {
        			File file = null;		
        			FileOutputStream fos = null;
        			try {
        				file = new File(fileName);
        				fos = new FileOutputStream(file, true);
        				while (true) {
        				    if (logQ.isEmpty() == true){
        						fos.flush();
        						break;
        					}
        				    StringBuilder temp = (StringBuilder) logQ.pop();
        				    // 제어 문자는 %xx 형태로 바꾸어 기록한다.
        				    for (int i = 0; i < temp.length(); i++) {
        				    	int cChar = temp.charAt(i);
        						// Characters up to and including 0x80 that are below 0x20, equal
        						// 0x7F or equal 0x80 become %xx, so a tab becomes "%09" and a
        						// newline becomes "%0a". This keeps each entry on one line.
        						if (cChar <= 0x80) {
        					    	  if ((cChar >= 0x20) && (cChar != 0x7f)) {
        					    		  // 출력 가능한 문자
        					    	  } else {
        					    		  temp.insert(i++, '%'); 
        					    		  temp.deleteCharAt(i);
        					    		  temp.insert(i++, String.format("%02x", cChar));
        					    	  }
        						}
        					  }
        					  // The bytes use the platform default charset.
        					  fos.write((temp.toString() + "\n").getBytes());
                	    }
        			} catch (IOException e) {
        			} finally {
        				try {
        					if (fos != null) { fos.close(); }
        				} catch (IOException e) {
        				}
        			}
                }
        		BXLUtility.Sleep(50);
        	}
        }
    }
}
