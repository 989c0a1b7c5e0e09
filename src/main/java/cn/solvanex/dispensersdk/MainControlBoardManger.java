/*
 * Keeps the process-wide list of serial-port control boards and one shared Baidu text-to-speech
 * engine. The init methods create a board for each port number not already in the list, start its
 * polling and pass this manager to it as both board listener and speech-text listener. The
 * board-listener methods forward to the application's listener. Speech text either goes to an
 * optional public listener or is posted to an internal Handler, which checks the global mute flag
 * and then runs synthesis. Volume and mute are static and shared by all boards, and freeInstance
 * tears everything down.
 */
package cn.solvanex.dispensersdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.solvanex.dispensersdk.model.protocol.DispenserSetModel;
import cn.solvanex.dispensersdk.model.protocol.SayStrModel;
import cn.solvanex.dispensersdk.speech.BaiduSpeech;
import cn.solvanex.dispensersdk.speech.BaiduSpeechConfig;
import cn.solvanex.dispensersdk.speech.control.InitConfig;
import cn.solvanex.dispensersdk.speech.util.OfflineResource;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainControlBoardManger implements IMainControlBoardMsgListener, SpeechTextListener{
	/**
	 * Created lazily by getInstance and cleared by freeInstance.
	 */
	private static MainControlBoardManger instance;
	/**
	 * Each serial port has at most one entry, because init looks a port up with getComBoard before
	 * creating a board for it.
	 */
	private List<MainControlBoard> mainControlBoards = new ArrayList<>();//加油机板列表，以区分各个不同的板，支持多个串口
	private IMainControlBoardMsgListener mainControlBoardListener;//控制板消息监听器
	private Context context;//当前sdk的工作环境
	private static String version = "1.0.0.2";//sdk版本号

	/**
	 * Static, so it applies to every board, and it is read when each speech message is handled
	 * rather than when it is queued.
	 */
	private static boolean Mute=false;//全局静音状态
	private static int speakerVolume;

	public static MainControlBoardManger getInstance(){
		if(instance == null){
			instance = new MainControlBoardManger();
		}
		return instance;
	}
	
	/**
	 * Stops and frees every board, releases the speech engine, then drops the singleton. The next
	 * getInstance builds a manager with no speech engine, so init must run again.
	 */
	public static void freeInstance(){
		if(instance == null) return;
		for(int i = 0; i < instance.getMainControlBoards().size(); i++){
			MainControlBoard mainControlBoard = instance.getMainControlBoards().get(i);
			mainControlBoard.stop();
			mainControlBoard.free();
		}
		instance.getMainControlBoards().clear();
		if(instance.baiduSpeech != null) instance.baiduSpeech.release();
		instance = null;
	}
	
	private MainControlBoardManger(){}
	
	/**
	 * Returns the first board whose port number matches, or null. It reads instance directly, so
	 * instance must be non-null, which every caller ensures by calling getInstance first.
	 */
	private static MainControlBoard getComBoard(int comId){
		for(int i = 0; i < instance.getMainControlBoards().size(); i++){
			MainControlBoard mainControlBoard = instance.getMainControlBoards().get(i);
			if(mainControlBoard.getComId() == comId) return mainControlBoard;
		}
		return null;
	}
	
	/**
	 * SDK初始化函数(多串口设备)
	 * @param context
	 * @param readInterval 上传状态时间间隔，单位毫秒
	 * @param speechConfig 百度语音配置
	 */
	public static void init(Context context, int[] coms, IMainControlBoardMsgListener listener,
							BaiduSpeechConfig speechConfig, int readInterval){
		// Creating the instance here also creates dataReceiver, which binds to the Looper of the
		// calling thread.
		getInstance();
		getInstance().context = context;
		getInstance().mainControlBoardListener = listener;

		initBaiduVoice(context, speechConfig);

		for(int i = 0; i < coms.length; i++){
			// A port that already has a board is reused as it is: it is not started again, and
			// readInterval does not change its polling rate.
			MainControlBoard mainControlBoard = getComBoard(coms[i]);
			if(mainControlBoard == null){
				mainControlBoard = new MainControlBoard();
				mainControlBoard.init(coms[i],instance);
				instance.getMainControlBoards().add(mainControlBoard);
				mainControlBoard.start(readInterval);
			}
			mainControlBoard.setContext(context);
			// Here the id is the position in coms, so coms {3, 5} gives the boards ids 0 and 1;
			// the single-port init uses the port number instead.
			mainControlBoard.setId(i);
			mainControlBoard.setSpeechTextListener(instance);
			// Every listed board, new or reused, is marked as not initialised again.
			mainControlBoard.setInited(false);
		}
		// Called after each init; when the file is missing, loadOilNames keeps the names already
		// loaded.
		OilNameManger.loadOilNames("/sdcard/OilName.txt");//加载oil 默认名字文件，可通过接口重新设置油号名称
	}

	/**
	 * 初始化百度语音合成（已初始化则不再重复）
	 * @param context
	 * @param speechConfig
	 */
	public static void initBaiduVoice(Context context, BaiduSpeechConfig speechConfig){
		// The engine is built only once per instance, so a second call does not apply a new
		// speechConfig until freeInstance has run.
		if(getInstance().baiduSpeech == null){
			//根据需求修改语音参数
			Map<String, String> params = getInstance().getParams("0");
			// Two configurations are built: getParams("0") and getParams("1") choose different
			// offline model resources. getParams reads the instance's context field, not the
			// context argument.
			Map<String, String> params2 = getInstance().getParams("1");
			InitConfig initConfig = new InitConfig(speechConfig, getInstance().ttsMode, params, null);
			InitConfig initConfig2 = new InitConfig(speechConfig, getInstance().ttsMode, params2, null);
			getInstance().baiduSpeech = new BaiduSpeech(context, getInstance().dataReceiver, initConfig, initConfig2);
		}
	}

	/**
	 * SDK初始化函数(单串口设备)
	 * @param context
	 * @param comIndex 串口编号如0，1，2等
	 */
	public static void init(Context context, int comIndex, IMainControlBoardMsgListener listener,
							IDispenserMessageListener dispenserMessageListener, BaiduSpeechConfig speechConfig){
		getInstance();
		getInstance().context = context;
		getInstance().mainControlBoardListener = listener;

		// The same engine setup as initBaiduVoice, repeated inline.
		if(getInstance().baiduSpeech == null){
			//根据需求修改语音参数
			Map<String, String> params = getInstance().getParams("0");
			Map<String, String> params2 = getInstance().getParams("1");
			InitConfig initConfig = new InitConfig(speechConfig, getInstance().ttsMode, params, null);
			InitConfig initConfig2 = new InitConfig(speechConfig, getInstance().ttsMode, params2, null);
			getInstance().baiduSpeech = new BaiduSpeech(context, getInstance().dataReceiver, initConfig, initConfig2);
		}

		MainControlBoard mainControlBoard = getComBoard(comIndex);
		if(mainControlBoard == null){
			mainControlBoard = new MainControlBoard();
			mainControlBoard.init(comIndex,instance);

			instance.getMainControlBoards().add(mainControlBoard);
			// The single-port path always polls at a fixed 1000 ms.
			mainControlBoard.start(1000);
		}
		mainControlBoard.setContext(context);
		// Here the id is the port number itself, for example 2 for comIndex 2.
		mainControlBoard.setId(comIndex);
		mainControlBoard.setSpeechTextListener(instance);
		mainControlBoard.setInited(false);
		// Only this init attaches a dispenser message listener to the board.
		mainControlBoard.setDispenserMessage(dispenserMessageListener);
		OilNameManger.loadOilNames("/sdcard/OilName.txt");//加载oil 默认名字文件，可通过接口重新设置油号名称
	}

	public static String getVersion(){
		return version;
	}
	
	public static int getSpeakerVolume(){
		return speakerVolume;
	}

	public static void setSpeakerVolume(int volume){
		// Clamps the volume to the range 0 to 10, so 12 becomes 10 and -3 becomes 0. The clamped
		// value is stored even when no engine exists yet.
		if(volume > 10) volume = 10;
		if(volume < 0) volume = 0;
		speakerVolume = volume;

		if(getInstance().baiduSpeech != null){
			getInstance().baiduSpeech.setVolumeValue(volume);
		}
	}

	public static boolean isMute() {return Mute;}

	public static void setMute(boolean mute) {Mute = mute;}
	
	//离线语音模型文件目录
	private String speechModelPath = "/sdcard/offlineSpeech/";

	public String getSpeechModelPath() {
		return speechModelPath;
	}
	// 设置初始化参数
    protected TtsMode ttsMode = TtsMode.MIX;
	private BaiduSpeech baiduSpeech;
	/**
	 * Builds the synthesizer parameters. Type "0" selects offline resource "0", and any other
	 * string selects resource "1".
	 */
	protected Map<String, String> getParams(String type) {
		Map<String, String> params = new HashMap<String, String>();
		// 以下参数均为选填
		// 设置在线发声音人： 0 百度女声（度小美），1 百度男声（度小宇），3 度逍遥，4 度丫丫，默认为0普通女声
		// 在线多音字优先选择百度默认读法
		params.put(SpeechSynthesizer.PARAM_SPEAKER, "0");
		// 设置合成的音量，0-15 ，默认 5
		params.put(SpeechSynthesizer.PARAM_VOLUME, "15");
		// 设置合成的语速，0-15 ，默认 5
		params.put(SpeechSynthesizer.PARAM_SPEED, "5");
		// 设置合成的语调，0-15 ，默认 5
		params.put(SpeechSynthesizer.PARAM_PITCH, "5");

		params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI);
		// 该参数设置为TtsMode.MIX生效。即纯在线模式不生效。
		// MIX_MODE_DEFAULT 默认 ，wifi状态下使用在线，非wifi离线。在线状态下，请求超时6s自动转离线
		// MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI wifi状态下优先尝试在线，失败则使用离线 // MIX_MODE_HIGH_SPEED_NETWORK ，
		// 3G 4G wifi状态下优先尝试在线，失败则使用离线 // MIX_MODE_HIGH_SPEED_SYNTHESIZE, 2G 3G 4G
		// wifi状态下优先尝试在线，失败则使用离线

		// 请确认下面两个资源存在 TtsService.init时需要
		// 本地模型文件 离在线合成使用
		OfflineResource offlineResource ;
		if(type.equals("0")){
			 offlineResource = BaiduSpeech.createOfflineResource(context, "0");
		}else{
			offlineResource = BaiduSpeech.createOfflineResource(context, "1");

		}
		// 声学模型文件路径 (离线引擎使用)， 请确认下面两个文件存在；读取出错时不设置
		if(offlineResource != null){
			// The model file paths are added only when the offline resource could be created;
			// otherwise the engine gets no local model paths.
			params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.getTextFilename());
			params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, offlineResource.getModelFilename());
		}

		return params;
	}

	public List<MainControlBoard> getMainControlBoards() {
		return mainControlBoards;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorStatus(int errorCode, String errorInfo) {
		// Errors that reach the manager are reported as baiduSpeechError, with the original code
		// and text folded into the message.
		if(mainControlBoardListener!=null)
		mainControlBoardListener.onErrorStatus(ErrorCode.baiduSpeechError, "百度语音sdk出错，错误代码：" + errorCode + " 错误提示：" + errorInfo);
	}

	
	@Override
	public void onGetMainControlBoardSet(MainControlBoard mainControlBoard,
			DispenserSetModel setModel) {
		if(mainControlBoardListener != null) mainControlBoardListener.onGetMainControlBoardSet(mainControlBoard, setModel);
	}

	@Override
	public void onStatusChange(MainControlBoard mainControlBoard,
			EControlBoardStatus status) {
		if(mainControlBoardListener != null) mainControlBoardListener.onStatusChange(mainControlBoard, status);
	}

	public interface PubOnGetSpeechTextListener{
		void pubOnGetSpeechText(SayStrModel sayStrModel);
	}
	private PubOnGetSpeechTextListener pubOnGetSpeechTextListener;

	public PubOnGetSpeechTextListener getPubOnGetSpeechTextListener() {
		return pubOnGetSpeechTextListener;
	}

	public void setPubOnGetSpeechTextListener(PubOnGetSpeechTextListener pubOnGetSpeechTextListener) {
		this.pubOnGetSpeechTextListener = pubOnGetSpeechTextListener;
	}

	@Override
	public void OnGetSpeechText(SayStrModel sayStrModel) {
		Log.i("baidu","arg0.getSoundStr()"+sayStrModel.getSoundStr());
		// A registered public listener takes over completely: the text is then not spoken by this
		// manager.
		if(pubOnGetSpeechTextListener!=null)
			pubOnGetSpeechTextListener.pubOnGetSpeechText(sayStrModel);
		else {
			//发出合成指令
			dataReceiver.obtainMessage(msgSynthesize, sayStrModel).sendToTarget();
		}
	}

	private static final int msgSynthesize = 10000;//语音合成消息
	/**
	 * Made with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * first created the manager. On a thread with no Looper that creation throws.
	 */
	private Handler dataReceiver = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
		    case msgSynthesize://发出合成指令
				Log.i("baidu","arg0.getSoundStr()"+((SayStrModel)msg.obj).getSoundStr()+
						"arg0.getSoundType()="+((SayStrModel)msg.obj).getSoundType());
				// Returning here drops the message, so text queued before muting is lost if it is
				// handled while mute is on.
				if (MainControlBoardManger.isMute())//静音中，不发出语音
					return;
				SayStrModel sayStr = (SayStrModel)msg.obj;
				// The sound channel is passed to the engine as a decimal string, so 0 becomes "0".
				baiduSpeech.synthesize(sayStr.getSoundStr(),sayStr.getSoundType()+"");
				break;
			}
		}

	};

	private BaiduSpeech.PlayAudioListener playAudioListener;

	public BaiduSpeech.PlayAudioListener getPlayAudioListener() {
		return playAudioListener;
	}

	public void setPlayAudioListener(BaiduSpeech.PlayAudioListener playAudioListener) {
		// baiduSpeech must already exist, so this needs an earlier init or initBaiduVoice.
		baiduSpeech.setPlayAudioListener(playAudioListener);
		this.playAudioListener = playAudioListener;
	}
	
	/**
     * 说话（语音合成）
     * @param str 要说的话
     * @param soundType 要播放声音通道,1-第一个声音通道（一般指屏幕旁边的扬声器），2-第二个通道（喇叭）
     */
	public static void speak(String str, int soundType) throws Exception{
		// Only channels 1 and 2 are accepted.
		if(soundType < 1 || soundType > 2) throw new Exception("声音类型不正确");
		SayStrModel sayStrModel = new SayStrModel();
		sayStrModel.setSoundStr(str);
		// Channel numbers are stored zero-based, so channel 2 becomes 1.
		sayStrModel.setSoundType(soundType - 1);
		// Goes straight to the Handler and skips the public speech listener, but the mute check
		// still applies.
		getInstance().dataReceiver.obtainMessage(msgSynthesize, sayStrModel).sendToTarget();
	}
}
