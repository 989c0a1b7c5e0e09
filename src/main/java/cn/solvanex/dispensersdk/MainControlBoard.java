/*
 * Runs one dispenser main control board over a serial port. Outgoing command models go out through
 * DispenserControlDecoder. Decoded replies come back through ReceiveModel, which answers simple
 * commands and print acknowledgements at once and then queues each model to a Handler. On the
 * Handler's thread, dealModel updates the keyboard and nozzle state and forwards the model to the
 * registered listeners. A polling thread started by start() first asks for the extension settings
 * (giving up after seven tries), then for the hardware settings until they arrive, and after that
 * has every keyboard read its status on each tick. init must open the port before start, and an
 * offline status resets the handshake so it runs again.
 */
package cn.solvanex.dispensersdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.solvanex.dispensersdk.decoder.DataDecoder;
import cn.solvanex.dispensersdk.decoder.DispenserControlDecoder;
import cn.solvanex.dispensersdk.model.KeyBoard;
import cn.solvanex.dispensersdk.model.Nozzle;
import cn.solvanex.dispensersdk.model.PayType;
import cn.solvanex.dispensersdk.model.protocol.BeepModel;
import cn.solvanex.dispensersdk.model.protocol.ChooseNozzleModel;
import cn.solvanex.dispensersdk.model.protocol.ChoosePayTypeModel;
import cn.solvanex.dispensersdk.model.protocol.CompleteDataModel;
import cn.solvanex.dispensersdk.model.protocol.DataProxyModel;
import cn.solvanex.dispensersdk.model.protocol.DeleteTransDataModel;
import cn.solvanex.dispensersdk.model.protocol.DispenserModelBase;
import cn.solvanex.dispensersdk.model.protocol.DispenserSetModel;
import cn.solvanex.dispensersdk.model.protocol.DispenserSetModel_1;
import cn.solvanex.dispensersdk.model.protocol.GetInvoiceDataModel;
import cn.solvanex.dispensersdk.model.protocol.GetOilNameModel;
import cn.solvanex.dispensersdk.model.protocol.GetTransDataModel;
import cn.solvanex.dispensersdk.model.protocol.HomePageModel;
import cn.solvanex.dispensersdk.model.protocol.InsideCardReadyModel;
import cn.solvanex.dispensersdk.model.protocol.KeyModel;
import cn.solvanex.dispensersdk.model.protocol.NetPayFinaModel;
import cn.solvanex.dispensersdk.model.protocol.NozzleSelectModel;
import cn.solvanex.dispensersdk.model.protocol.PayTypeSelectModel;
import cn.solvanex.dispensersdk.model.protocol.PayTypesModel;
import cn.solvanex.dispensersdk.model.protocol.PresetDataModel;
import cn.solvanex.dispensersdk.model.protocol.PresetModel;
import cn.solvanex.dispensersdk.model.protocol.PrintModel;
import cn.solvanex.dispensersdk.model.protocol.ReadRealDataModel;
import cn.solvanex.dispensersdk.model.protocol.ReadStatusModel;
import cn.solvanex.dispensersdk.model.protocol.RealDataModel;
import cn.solvanex.dispensersdk.model.protocol.SayStrModel;
import cn.solvanex.dispensersdk.model.protocol.ScreenDisplayModel;
import cn.solvanex.dispensersdk.model.protocol.ScreenDisplayModel2;
import cn.solvanex.dispensersdk.model.protocol.SendDisplayModel;
import cn.solvanex.dispensersdk.model.protocol.ShowImgPageModel;
import cn.solvanex.dispensersdk.model.protocol.SimpleModelBase;
import cn.solvanex.dispensersdk.model.protocol.SimpleResponseModel;
import cn.solvanex.dispensersdk.model.protocol.SoftKeyDisplayModel;
import cn.solvanex.dispensersdk.model.protocol.SoftKeyModel;
import cn.solvanex.dispensersdk.model.protocol.StartModel;
import cn.solvanex.dispensersdk.model.protocol.StopModel;
import cn.solvanex.dispensersdk.model.protocol.TransDataModel;
import cn.solvanex.dispensersdk.transfer.serial.SimpleCommTransfer;

import com.baidu.tts.client.SpeechSynthesizer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the decoder's callback target (ReceiveModel, StatusChange) and as the Runnable of
 * the polling thread. The keyboard list and the handshake flags are written from the decoder's
 * thread, the Handler's thread and the polling thread.
 */
public class MainControlBoard implements DispenserControlDecoder.IReceiveModel, Runnable {
    private IMainControlBoardMsgListener mainControlBoardListener;                         //主控板操作回调
    /**
     * Set when an extension-settings answer arrives, or when the polling loop gives up after seven
     * requests. Cleared when the board goes offline.
     */
    private boolean hasGetSet_1 = false;                                                   //已通信过扩展设置
    /**
     * Gates status polling in loop(). Set when a hardware-settings answer has been processed or
     * through setInited, and cleared when the board goes offline.
     */
    private boolean hasGetSet = false;                                                   //已通信过硬件设置
    /**
     * Rebuilt from scratch on every hardware-settings answer. Each entry holds a back-reference to
     * this board, which its own status polling goes through.
     */
    private List<KeyBoard> keyBoards = new ArrayList<KeyBoard>();                        //按键板列表
    private boolean inited = false;                                                         //是否已初始化成功
    private boolean running = true;                                                         //运行标志
    /**
     * Milliseconds the polling thread sleeps before each loop() call, so the first poll also waits
     * one interval.
     */
    private int readInterval;                                                               //轮询间隔，毫秒
    private Thread worker;                                                                      //查询线程
    /**
     * Frames the models that go out through the transfer and decodes incoming frames. Set up in
     * the constructor to call back into this object.
     */
    private DispenserControlDecoder dispenserControlDecoder = new DispenserControlDecoder(); //命令解析
    private SimpleCommTransfer transfer;                       //数据传输对象
    private int id;                                                                         //主控板ID
    /**
     * Last status passed to StatusChange. It stays null until the decoder reports a first change.
     */
    private EControlBoardStatus controlBoardStatus;                                          //当前状态

    /**
     * Static, so it is shared by every board instance. It holds default-constructed settings until
     * some board receives an extension-settings answer, and the latest answer from any board then
     * replaces it.
     */
    private static DispenserSetModel_1 dispenserSetModel_1 = new DispenserSetModel_1();     //扩展设置参数
    /**
     * Applied to a transfer only when init creates one. Changing it later does not affect a port
     * that is already open.
     */
    private static int serialPortReadTimeOut=50;                                            //串口读超时
    private static int serialPortWriteTimeOut=100;                                          //串口写超时
    /**
     * Port path prefix: init appends the port index, so "/dev/ttyS" with index 3 opens
     * "/dev/ttyS3". An empty prefix is reset to "/dev/ttyS" in init.
     */
    private static String deviceName="/dev/ttyS";                                                   //串口设备名
    /**
     * Proxy frames on this channel are forwarded as raw bytes and acknowledged in dealProxyData.
     * Proxy frames on other channels are passed on as models.
     */
    public static final int sinopecTransDataChannel = 2;                                      //中石化数据透传通道
    public static String getDeviceName() {
        return deviceName;
    }

    public static void setDeviceName(String deviceName) {
        MainControlBoard.deviceName = deviceName;
    }

    public static DispenserSetModel_1 getDispenserSetModel_1() {
        return dispenserSetModel_1;
    }
    public static int getSerialPortReadTimeOut() {
        return serialPortReadTimeOut;
    }

    public static void setSerialPortReadTimeOut(int serialPortReadTimeOut) {
        MainControlBoard.serialPortReadTimeOut = serialPortReadTimeOut;
    }

    public static int getSerialPortWriteTimeOut() {
        return serialPortWriteTimeOut;
    }

    public static void setSerialPortWriteTimeOut(int serialPortWriteTimeOut) {
        MainControlBoard.serialPortWriteTimeOut = serialPortWriteTimeOut;
    }

    public List<KeyBoard> getKeyBoards() {
        return keyBoards;
    }

    private IDispenserMessageListener dispenserMessage;                                  //加油机消息事件监听

    private SpeechTextListener speechTextListener;                                        //语音输出接口
    private Context context;
    private SpeechSynthesizer mSpeechSynthesizer;                                       //语音输出对象
    private String utteranceId;

    private DataDecoder dataDecoder;

    /**
     * Stores the list by reference in a static field, so every board uses it. It affects keyboards
     * added afterwards and the reply to any later pay-type request.
     */
    public static void setPayTypesModel(List<PayType> payTypesModel) {
        MainControlBoard.localPayTypes = payTypesModel;
    }

    /**
     * Default pay types: they seed each new keyboard in addKeyBoard and are sent back to a
     * keyboard whenever it reports its own pay types, if non-empty.
     */
    private static List<PayType> localPayTypes= new ArrayList<PayType>();                       //本地的支付方式列表

    /**
     * Index appended to deviceName to form the port name, also used in log tags to tell boards
     * apart.
     */
    private int comId;                                                 //串口号

    public int getComId() {
        return comId;
    }

    //构造方法
    public MainControlBoard() {
        // Registers this object as the receiver of decoded models. revPrintAns starts true so the
        // first print chunk goes out without waiting for an answer, and writeTimeOut caps each
        // later wait at 1000 ms.
        dispenserControlDecoder.setOnReceiveModel(this);
        writeTimeOut = 1000;
        revPrintAns = true;
    }

    /**
     * Counts extension-settings requests sent. It is reset to 0 when the board goes offline, so
     * the seven-try limit starts over.
     */
    private int getSet_1PollCount;              //获取价格轮询次数

    //初始化
    public void init(int comIdx, IMainControlBoardMsgListener listener) {
        // Can be called again: a call with the same port keeps the existing transfer, and a call
        // with a different port closes the old one first.
        mainControlBoardListener = listener;
        dispenserControlDecoder.setMainControlBoard(this);
        comId = comIdx;
        if(deviceName.equals("")){
            deviceName = "/dev/ttyS";
        }
        // The port parameters and static timeouts are applied whenever a transfer object is
        // created here: the first time, and when init names another port.
        if (transfer == null || !comName.equals(String.format(deviceName+"%d", comIdx))) {
            if (transfer != null) {
                transfer.close();
            }
            comName = String.format(deviceName+"%d", comIdx);
            // Fixed line settings: 8 data bits, 1 stop bit, no parity, 115200 baud. The static
            // timeouts are read at this point.
            transfer = new SimpleCommTransfer(comName);
            transfer.set_DataBits(8);
            transfer.set_stopBit(1);
            transfer.setParity('N');
            transfer.set_baud(115200);
            transfer.setWriteTimeOut(serialPortWriteTimeOut);
            transfer.setReadTimeOut(serialPortReadTimeOut);
        }
        // The decoder needs the transfer to send frames, and the transfer needs the decoder to
        // hand it received bytes, so both links are set on every call.
        dispenserControlDecoder.setDataTransfer(transfer);
        // Removed first, so a second init on the same port does not decode every frame twice.
        transfer.removeDecoder(dispenserControlDecoder);
        transfer.addDecoder(dispenserControlDecoder);
        // A failed open is reported to the listener rather than thrown, and the decoder stays
        // registered on the closed transfer. The call may be repeated later.
        if (!transfer.isOpen()) {
            try {
                transfer.open();
            } catch (IOException e) {
                if (mainControlBoardListener != null) {
                    mainControlBoardListener.onErrorStatus(ErrorCode.openComError, "failed open " + comName);
                }
            }
        }
    }
    /**
     * Closes the port only. The polling thread keeps running until stop() is called.
     */
    public void free() {
        if (transfer != null) {
            transfer.close();
        }
    }

    //刷新加油机状态
    private void updateNozzleStatus(DispenserModelBase model) {
        // Handles only status reads and screen-display frames; other model types change nothing. A
        // status read updates every nozzle it lists, while a screen display updates only the
        // selected nozzle. Nozzles the keyboard does not have are skipped.
        int keyBoardId = -1;
        if (model instanceof ReadStatusModel) {
            ReadStatusModel readStatus = (ReadStatusModel) model;
            keyBoardId = readStatus.getKeyBoardId();

            //更新所有按键板的状态
            for (int i = 0; i < keyBoards.size(); i++) {
                if (keyBoards.get(i).getId() != keyBoardId) {
                    continue;
                }
                keyBoards.get(i).setHasCard(readStatus.getCardStatus() == 1);
                keyBoards.get(i).setSelectNozzleId(readStatus.getNozzleId());
                keyBoards.get(i).setSelectPayTypeId(readStatus.getPayType());
                // A keyboard has a pending transaction whenever the reported nozzle id differs
                // from the decoder's invalid byte marker.
                keyBoards.get(i).setHasTrans(readStatus.getHasTransNozzleId() != DispenserControlDecoder.invalidByteValue);
                for (int j = 0; j < readStatus.getNozzles().size(); j++) {//更新枪
                    Nozzle nozzle = keyBoards.get(i).getNozzle(readStatus.getNozzles().get(j).getId());
                    if (nozzle == null) {
                        continue;
                    }
                    nozzle.setPumpStatus(readStatus.getNozzles().get(j).getPumpStatus());
                    nozzle.setStatus(readStatus.getNozzles().get(j).getStatus());
                }
            }
        }

        if (model instanceof ScreenDisplayModel) {
            ScreenDisplayModel screenDisplay = (ScreenDisplayModel) model;
            keyBoardId = screenDisplay.getKeyBoardId();

            //更新所有按键板的状态
            for (int i = 0; i < keyBoards.size(); i++) {
                if (keyBoards.get(i).getId() != keyBoardId) {
                    continue;
                }

                keyBoards.get(i).setSelectNozzleId(screenDisplay.getSelectNozzleId());
                keyBoards.get(i).setSelectPayTypeId(screenDisplay.getSelectPayType());
                keyBoards.get(i).setHasCard(screenDisplay.getCardStatus() == 1);
                Nozzle nozzle = keyBoards.get(i).getNozzle(screenDisplay.getSelectNozzleId());
                if (nozzle == null) {
                    continue;
                }
                nozzle.setPumpStatus(screenDisplay.getPumpStatus());
                nozzle.setStatus(screenDisplay.getNozzleStatus());
            }
        }
    }

    //刷新加油机数据
    private void updateNozzleData(ReadRealDataModel realData) {
        // Copies amount, quantity, real price and balance onto the matching nozzles of the
        // keyboard with the reported id. Unknown keyboards or nozzles are skipped.
        int keyBoardId = realData.getKeyBoardId();
        for (int i = 0; i < keyBoards.size(); i++) {
            if (keyBoards.get(i).getId() != keyBoardId) {
                continue;
            }
            for (int j = 0; j < realData.getNozzles().size(); j++) {//更新枪
                Nozzle nozzle = keyBoards.get(i).getNozzle(realData.getNozzles().get(j).getId());
                if (nozzle == null) {
                    continue;
                }
                nozzle.setAmount(realData.getNozzles().get(j).getAmount());
                nozzle.setQuantity(realData.getNozzles().get(j).getQuantity());
                nozzle.setRealPrice(realData.getNozzles().get(j).getRealPrice());
                nozzle.setBalance(realData.getNozzles().get(j).getBalance());
            }
        }
    }


    //根据不同的模块进行处理
    private void dealModel(DispenserModelBase model) {
        // Runs on the Handler's thread, one model at a time. The decoder is read into a local once
        // so every callback in this pass receives the same one.
        if (model == null) {
            return;
        }
        DataDecoder decoder = dataDecoder;
        switch (model.cmd) {
            case DispenserControlDecoder.cmdGetSet_1: //读取扩展设置参数
                // Replaces the static settings for all instances and lets the polling loop move on
                // to the hardware settings.
                dispenserSetModel_1 = (DispenserSetModel_1) model;
                hasGetSet_1 = true;
                break;

            case DispenserControlDecoder.cmdGetSet: //读取加油机硬件设置参数
                // Cleared before rebuilding so a repeated settings answer does not duplicate
                // keyboards. Both listeners are called after the rebuild, so getKeyBoards already
                // holds the new list when they run.
                keyBoards.clear();
                DispenserSetModel dispenserSetModel = (DispenserSetModel) model;
                for (int i = 0; i < dispenserSetModel.getKeyBoards().size(); i++) {
                    addKeyBoard(dispenserSetModel.getKeyBoards().get(i));
                }
                hasGetSet = true;
                if (dispenserMessage != null) {
                    dispenserMessage.onGetSetting(dispenserSetModel);
                }
                if (mainControlBoardListener != null) {
                    mainControlBoardListener.onGetMainControlBoardSet(this, dispenserSetModel);
                }
                break;
            case DispenserControlDecoder.cmdGetPayType: //读取支付方式
                PayTypesModel payTypesModel = (PayTypesModel) model;
                if (dispenserMessage != null) {
                    dispenserMessage.onGetPayType(payTypesModel);
                }
                // Merges the reported pay types into the keyboard, keeping entries whose id is
                // already present. The local list, if non-empty, is then sent back to the same
                // keyboard.
                addPayType(payTypesModel);
                if(localPayTypes.size()>0){
                    sendPayTypes((byte) payTypesModel.getKeyBoardId(),localPayTypes);
                }
                break;
            case DispenserControlDecoder.cmdGetStatus: //读取枪的状态
                ReadStatusModel readStatusModel = (ReadStatusModel) model;
                int hasTransNozzleId = readStatusModel.getHasTransNozzleId();
                int keyBoardId = readStatusModel.getKeyBoardId();
                // A status that names a nozzle with a pending transaction triggers a
                // transaction-data request. Its answer comes back later as cmdGetTransData.
                if (hasTransNozzleId != DispenserControlDecoder.invalidByteValue) {
                    getTransData(keyBoardId, hasTransNozzleId);
                }
                updateNozzleStatus(model);
                if (dispenserMessage != null) {
                    dispenserMessage.onStatus(readStatusModel);
                }
                break;
            case DispenserControlDecoder.cmdGetRealData: //读取枪的实时加油数据
                if (dispenserMessage != null) {
                    dispenserMessage.onRealData((ReadRealDataModel) model);
                }
                updateNozzleData((ReadRealDataModel) model);
                break;
            case DispenserControlDecoder.cmdGetTransData: //获取订单数据
                if (dispenserMessage != null) {
                    GetTransDataModel getTransDataModel = (GetTransDataModel) model;
                    // A transaction status of 0 is not forwarded. Any other status is copied field
                    // by field into a TransDataModel, so the listener gets the same type that
                    // pushed cmdTransData frames carry. Nothing is built when no listener is set.
                    if (getTransDataModel.getTransDataItem().getTransStatus() == 0) {
                        break;
                    }
                    TransDataModel transDataModel = new TransDataModel();
                    transDataModel.setKeyBoardId(getTransDataModel.getKeyBoardId());
                    transDataModel.getTransDataItem().setType(getTransDataModel.getTransDataItem().getType());
                    transDataModel.getTransDataItem().setPrice(getTransDataModel.getTransDataItem().getPrice());
                    transDataModel.getTransDataItem().setQuantity(getTransDataModel.getTransDataItem().getQuantity());
                    transDataModel.getTransDataItem().setAmount(getTransDataModel.getTransDataItem().getAmount());
                    transDataModel.getTransDataItem().setNozzleId(getTransDataModel.getTransDataItem().getNozzleId());
                    transDataModel.getTransDataItem().setTransStatus(getTransDataModel.getTransDataItem().getTransStatus());
                    transDataModel.getTransDataItem().setKeyBoardId(getTransDataModel.getTransDataItem().getKeyBoardId());
                    transDataModel.getTransDataItem().setTime(getTransDataModel.getTransDataItem().getTime());
                    transDataModel.getTransDataItem().setTotalizer(getTransDataModel.getTransDataItem().getTotalizer());
                    transDataModel.getTransDataItem().setTtc(getTransDataModel.getTransDataItem().getTtc());
                    transDataModel.getTransDataItem().setCardNum(getTransDataModel.getTransDataItem().getCardNum());
                    dispenserMessage.onTransData(decoder, transDataModel);
                }
                break;

            case DispenserControlDecoder.cmdSay:
                //语音输出
                if (dispenserMessage != null) {
                    dispenserMessage.onGetPlaySound(decoder, (SayStrModel) model);
                }
                if(speechTextListener!=null){
                    speechTextListener.OnGetSpeechText((SayStrModel) model);
                }
                break;
            case DispenserControlDecoder.cmdKey:                     //主控板发来软键被按下
                if (dispenserMessage != null) {
                    dispenserMessage.onGetKey(decoder, (SoftKeyModel) model);
                }
                break;
            case DispenserControlDecoder.cmdSoftKeyDisplay:                //主控板发来软键显示数据
                if (dispenserMessage != null) {
                    dispenserMessage.onGetShowSoftKey(decoder, (SoftKeyDisplayModel) model);
                }
                break;
            case DispenserControlDecoder.cmdSoftDisplay: //主控板发来显示对话框
                // The nozzle state is updated before the listener is called, so the listener sees
                // the new selection and status.
                updateNozzleStatus(model);
                if (dispenserMessage != null) {
                    dispenserMessage.onGetShowDisplayDialog(decoder, (ScreenDisplayModel) model);
                }
                break;
            case DispenserControlDecoder.cmdTransData: //主控板发来订单数据
                if (dispenserMessage != null) {
                    dispenserMessage.onTransData(decoder, (TransDataModel) model);
                }
                break;
            case DispenserControlDecoder.cmdProxyData: //主控板发来透传数据
                // Proxy frames are handled on their own, whether or not a listener is set, because
                // one channel needs a reply.
                dealProxyData(decoder,(DataProxyModel) model);
                break;
            case DispenserControlDecoder.cmdChooseNozzleData: //显示选择枪号
                if (dispenserMessage != null) {
                    dispenserMessage.onGetShowSelectNozzle(decoder, (ChooseNozzleModel) model);
                }
                break;
            case DispenserControlDecoder.cmdChoosePayTypeData: //显示选择支付方式
                if (dispenserMessage != null) {
                    dispenserMessage.onGetShowSelectPayType(decoder, (ChoosePayTypeModel) model);
                }
                break;
            case DispenserControlDecoder.cmdPresetData: //显示预置
                if (dispenserMessage != null) {
                    dispenserMessage.onGetShowPreset(decoder, (PresetDataModel) model);
                }
                break;
            case DispenserControlDecoder.cmdRealData: //显示实时数据
                if (dispenserMessage != null) {
                    dispenserMessage.onGetRealData(decoder, (RealDataModel) model);
                }
                break;
            case DispenserControlDecoder.cmdCompleteData: //显示加油完成数据
                if (dispenserMessage != null) {
                    dispenserMessage.onGetCompleteData(decoder, (CompleteDataModel) model);
                }
                break;
            case DispenserControlDecoder.cmdHomePageData: //显示首页
                if (dispenserMessage != null) {
                    dispenserMessage.onGetHomePage(decoder, (HomePageModel) model);
                }
                break;
            case DispenserControlDecoder.cmdInsideCardReadyData: //内部卡就绪
                if (dispenserMessage != null) {
                    dispenserMessage.onInsideCardReady(decoder, (InsideCardReadyModel) model);
                }
                break;
            case DispenserControlDecoder.cmdGetInvoiceData: //电子发票数据
                if (dispenserMessage != null) {
                    dispenserMessage.onGetInvoiceDataModel(decoder, (GetInvoiceDataModel) model);
                }
                break;
            case DispenserControlDecoder.cmdGetShowImgPageData: //显示图片页
                if (dispenserMessage != null) {
                    dispenserMessage.onGetShowImgPageDataModel(decoder, (ShowImgPageModel)model);
                }
                break;
            case DispenserControlDecoder.cmdGetOilName: //主板获取油品名称，回送该键盘各枪的油品名称
                GetOilNameModel getOilNameModel = (GetOilNameModel) model;
                // Answers the board with the nozzles configured on that keyboard. For an unknown
                // keyboard id the reply is still sent, with no nozzles added.
                KeyBoard oilKeyBoard = getKeyBoard(getOilNameModel.getKeyBoardId());
                for (int i = 0; oilKeyBoard != null && i < oilKeyBoard.getNozzles().size(); i++) {
                    getOilNameModel.addNozzle(oilKeyBoard.getNozzles().get(i));
                }
                dispenserControlDecoder.responseModel(getOilNameModel);
                break;
            case DispenserControlDecoder.cmdSoftDisplay2: //显示数据2
                if (dispenserMessage != null) {
                    dispenserMessage.onGetShowDisplay2(decoder, (ScreenDisplayModel2) model);
                }
                break;
            default:
                break;
        }

        // Runs after the switch, so a simple model that was already handled above is also reported
        // as a command response with its result code.
        if (model instanceof SimpleModelBase) {
            SimpleModelBase simpleModelBase = (SimpleModelBase) model;
            if (dispenserMessage != null) {
                dispenserMessage.onSimpleCmdResponse(simpleModelBase);
                dispenserMessage.onCmdResponse(simpleModelBase.getKeyBoardId(), model.cmd, simpleModelBase.getResCode(), simpleModelBase.getErrorStr());
            }
        }

    }


    /**
     * 处理透传数据
     */
    private void dealProxyData(DataDecoder decoder,DataProxyModel proxyModel) {
        // Channel 2 data goes to the listener as a byte array with its length. An empty proxy
        // frame (null data, length 0) on the same channel and keyboard is then sent back as
        // acknowledgement. Other channels reach the listener as the whole model, with no reply
        // from here.
        switch (proxyModel.getChannel()) {
            case sinopecTransDataChannel: //石化交易数据透传通道
                Log.i("FUEL"+getComId(),"收到命令石化交易数据");
                if (dispenserMessage != null) {
                    dispenserMessage.onGetSinopecTransData(proxyModel.getKeyBoardId(), proxyModel.getData(), proxyModel.getData().length);
                }
                sendProxyData((byte) proxyModel.getChannel(), (byte) proxyModel.getKeyBoardId(), null, 0);
                break;
            default:
                if (dispenserMessage != null) {
                    dispenserMessage.onGetProxyData(decoder, proxyModel);
                }
                break;
        }
    }

    /**
     * True from the moment a model is queued to the Handler until dealModel has finished with it.
     */
    private boolean busy;                              //正在处理数据
    private final int msgDispenserData = 100011;                //消息ID

    /**
     * Moves processing off the decoder's thread. dealModel then runs on the Looper thread of
     * msgHandler, in the order models arrived.
     */
    private void doReceiveModel(DispenserModelBase model) {
        busy = true;
        Message msg = Message.obtain();
        msg.obj = model;
        msg.what = msgDispenserData;
        msgHandler.sendMessage(msg);
    }

    //从解码库模块接收到数据
    @Override
    public void ReceiveModel(DataDecoder decoder, DispenserModelBase model) {
        // model.cmd is logged in hex with its name; for example cmdGetSet (command 48) is logged
        // as "30".
        Log.i("MSG_CMD_" + getComId(), String.format("收到命令：%02x %s", model.cmd, DispenserControlDecoder.getCmdName(model.cmd)));
        // Runs on the decoder's thread and records the decoder that produced this model for the
        // next dealModel pass.
        dataDecoder = decoder;
        // Simple-response commands are acknowledged with resOk at once, before the queued
        // processing runs.
        if (model instanceof SimpleResponseModel) {
            dispenserControlDecoder.responseSimpleCmd(model.cmd, ((SimpleResponseModel) model).getKeyBoardId(), DispenserModelBase.resOk, "");
        }
        switch (model.cmd) {
            case DispenserControlDecoder.cmdPrint: //打印机应答
                // Notifying here rather than in dealModel wakes a thread waiting in
                // sendDataToPrinter even when that thread is the Handler's own thread, whose queue
                // could not run while it waits.
                synchronized (this) {
                    revPrintAns = true;
                    Log.e("Printer", "reveive answer！！！");
                    notifyAll();
                }
                break;
        }
        // Every model is queued, including print answers, so listeners also see them.
        doReceiveModel(model);
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this object, and that thread must have one.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgDispenserData:
                    dealModel((DispenserModelBase) msg.obj);
                    busy = false;
                    break;
            }
        }
    };


    //停止加油机通信
    public void stop() {
        // An interrupt during the sleep is caught in run, so loop() still runs once more before
        // the thread sees running is false and exits.
        running = false;
        if (worker != null) {
            if (worker.isAlive()) {
                worker.interrupt();
            }
        }
    }

    //启动加油机通信
    public void start(int interval) {
        // Stops any earlier thread first. The new thread becomes worker, which is also what ends
        // the old one.
        stop();
        running = true;
        readInterval = interval;
        worker = new Thread(this);
        worker.start();
    }

    //查询线程
    @Override
    public void run() {
        // A thread that start() has replaced ends too, though start() sets running again.
        while (running && worker == Thread.currentThread()) {
            // Interrupts are logged and ignored here. Only running and worker end the thread.
            try {
                Thread.sleep(readInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            loop();
        }

    }

    /**
     * Does one step per tick. It requests the extension settings until answered or tried seven
     * times, then the hardware settings until answered, and after that asks every keyboard to read
     * its status. Answers arrive through ReceiveModel.
     */
    private void loop() {
        if (!hasGetSet_1) {
            DispenserSetModel_1 dispenserSetModel_1 = new DispenserSetModel_1();
            dispenserControlDecoder.sendModel(dispenserSetModel_1);
            getSet_1PollCount++;
            // The count reaches 7 on the seventh unanswered request, so the flag is set then, and
            // the next tick moves on with the static default settings.
            if (getSet_1PollCount > 6) {
                hasGetSet_1 = true;
            }
            return;
        }

        // Resent on every tick with no limit. Status polling does not start until an answer is
        // processed or setInited(true) is called.
        if (!hasGetSet) {
            DispenserSetModel dispenserSetModel = new DispenserSetModel();
            dispenserControlDecoder.sendModel(dispenserSetModel);
            return;
        }


        for (int i = 0; i < keyBoards.size(); i++) {
            // Nozzle id 0 is passed for every keyboard. The answers come back as cmdGetStatus and
            // update the nozzles in dealModel.
            keyBoards.get(i).readStatus((byte) 0);
        }
    }


    public void addKeyBoard(KeyBoard keyBoard) {
        // The keyboard must be in the list before addPayType runs, because addPayType finds it
        // again by id. The keyboard's own pay types are cleared and then seeded from the static
        // local list.
        keyBoard.setMainControlBoardId(id);
        keyBoard.setMainControlBoard(this);
        keyBoards.add(keyBoard);
        keyBoard.getPayTypes().clear();
        // 初始化本地默认支付方式
            PayTypesModel payTypesModel = new PayTypesModel();
            payTypesModel.setPayTypes(localPayTypes);
            payTypesModel.setKeyBoardId(keyBoard.getId());
            addPayType(payTypesModel);
    }

    private boolean isInited() {
        // Reflects only the hardware-settings handshake, which setInited also sets.
        return hasGetSet;
    }

    public KeyBoard getKeyBoard(int id) {
        // Linear search by id that returns the first match or null. With duplicate ids, later
        // keyboards can never be found.
        for (int i = 0; i < keyBoards.size(); i++) {
            if (keyBoards.get(i).getId() == id) {
                return keyBoards.get(i);
            }
        }
        return null;
    }

    private void addPayType(PayTypesModel payTypesModel) {
        // Adds the same PayType objects to the keyboard, skipping ids it already holds. An unknown
        // keyboard id is ignored.
        KeyBoard keyBoard = getKeyBoard(payTypesModel.getKeyBoardId());
        if (keyBoard == null) {
            return;
        }
        for (int i = 0; i < payTypesModel.getPayTypes().size(); i++) {
            if (keyBoard.getPayType(payTypesModel.getPayTypes().get(i).getId()) == null) {
                keyBoard.getPayTypes().add(payTypesModel.getPayTypes().get(i));
            }
        }
    }

    /**
     * Going offline clears both handshake flags and the retry count, so loop() asks for the
     * settings again. The keyboard list is kept until the next hardware-settings answer replaces
     * it. Every change is passed on to the board listener.
     */
    @Override
    public void StatusChange(EControlBoardStatus status) {
        controlBoardStatus = status;
        if (this.controlBoardStatus == EControlBoardStatus.cbsOffline) {
            hasGetSet = false;
            hasGetSet_1 = false;
            getSet_1PollCount = 0;
            inited = false;
            Log.e("FUEL", "controlBoard offline");
        }
        if (this.controlBoardStatus == EControlBoardStatus.cbsOnline) {
            Log.e("FUEL", "controlBoard online");
        }

        if (mainControlBoardListener != null) {
            mainControlBoardListener.onStatusChange(this, this.controlBoardStatus);
        }
    }

    public void sayText(SayStrModel sayStrModel){
        // Needs a speech listener to be set first. Otherwise this call throws a
        // NullPointerException.
        speechTextListener.OnGetSpeechText(sayStrModel);
    }

    //选择枪
    public void selectNozzle(byte keyBoardId, byte nozzleId) {
        // Only sends the request. Any reply comes back asynchronously through ReceiveModel and
        // dealModel.
        NozzleSelectModel nozzleSelectModel = new NozzleSelectModel();
        nozzleSelectModel.setKeyBoardId(keyBoardId);
        nozzleSelectModel.setNozzleId(nozzleId);
        dispenserControlDecoder.sendModel(nozzleSelectModel);
        Log.i("FUEL", ">>>>>>>>>>>>>>>select Nozzle keyBoardId=" + keyBoardId + " nozzleId=" + nozzleId);
    }

    //选择支付方式
    public void selectPayType(byte keyBoardId, byte nozzleId, byte payType) {
        PayTypeSelectModel payTypeSelectModel = new PayTypeSelectModel();
        payTypeSelectModel.setKeyBoardId(keyBoardId);
        payTypeSelectModel.setNozzleId(nozzleId);
        payTypeSelectModel.setPayType(payType);
        dispenserControlDecoder.sendModel(payTypeSelectModel);
        Log.i("FUEL", ">>>>>>>>>>>>>>>select pay type,keyBoardId=" + keyBoardId + " nozzleId=" + nozzleId + " payType=" + payType);
    }

    //读取枪状态
    public void readStatus(byte keyBoardId, byte nozzleId) {
        // Asks for one keyboard's status. The answer updates the nozzles in dealModel and may
        // trigger a transaction-data request.
        ReadStatusModel readStatusModel = new ReadStatusModel();
        readStatusModel.setKeyBoardId(keyBoardId);
        readStatusModel.setNozzleId(nozzleId);
        dispenserControlDecoder.sendModel(readStatusModel);
        Log.i("FUEL", ">>>>>>>>>>>>>>>get nozzle status,keyBoardId=" + keyBoardId + " nozzleId=" + nozzleId);
    }

    //读取枪实时数据
    public void readRealData(byte keyBoardId, byte nozzleId) {
        // The answer, cmdGetRealData, updates the amount, quantity, price and balance of the
        // listed nozzles.
        ReadRealDataModel readRealDataModel = new ReadRealDataModel();
        readRealDataModel.setKeyBoardId(keyBoardId);
        readRealDataModel.setNozzleId(nozzleId);
        dispenserControlDecoder.sendModel(readRealDataModel);
        Log.i("FUEL", ">>>>>>>>>>>>>>>read realData,keyBoardId=" + keyBoardId + " nozzleId=" + nozzleId);
    }

    public void sendDisplay(SendDisplayModel sendDisplayModel) {
        dispenserControlDecoder.sendModel(sendDisplayModel);
        // Only the log is limited. At most the first four display lines are joined into the log
        // text, because the loop breaks once c exceeds 3. All lines are sent.
        int c = 0;
        String text = "";
        for (int i = 0; i < sendDisplayModel.getDisplayItems().size(); i++) {
            text += sendDisplayModel.getDisplayItems().get(i).getText();
            text += "\r\n";
            c += 1;
            if (c > 3) {
                break;
            }

        }
        Log.i("FUEL", ">>>>>>>>>>>>>>>send display to keyBoard, keyBoardId=" + sendDisplayModel.getKeyBoardId() + " text=" + text);
    }


    public void sendPreset(PresetModel presetModel) {
        // The preset model is sent exactly as the caller built it.
        dispenserControlDecoder.sendModel(presetModel);
        Log.i("FUEL", ">>>>>>>>>>>>>>>Preset Fuel,keyBoardId=" + presetModel.getKeyBoardId() + " nozzleId=" + presetModel.getNozzleId());

    }

    public void startFueling(byte keyBoardId, byte nozzleId) {
        StartModel startModel = new StartModel();
        startModel.setKeyBoardId(keyBoardId);
        startModel.setNozzleId(nozzleId);
        dispenserControlDecoder.sendModel(startModel);
        Log.i("FUEL", ">>>>>>>>>>>>>>>start Fuel,keyBoardId=" + keyBoardId + " nozzleId=" + nozzleId);
    }

    public void stopFuel(byte keyBoardId, byte nozzleId) {
        StopModel stopModel = new StopModel();
        stopModel.setKeyBoardId(keyBoardId);
        stopModel.setNozzleId(nozzleId);
        dispenserControlDecoder.sendModel(stopModel);
        Log.i("FUEL", ">>>>>>>>>>>>>>>stop Fuel,keyBoardId=" + keyBoardId + " nozzleId=" + nozzleId);
    }

    public void getTransData(int keyBoardId, int nozzleId) {
        // Also called by dealModel when a status read reports a pending transaction. A reply with
        // transaction status 0 is not forwarded to the listener.
        GetTransDataModel getTransDataModel = new GetTransDataModel();
        getTransDataModel.setKeyBoardId(keyBoardId);
        getTransDataModel.setNozzleId(nozzleId);
        dispenserControlDecoder.sendModel(getTransDataModel);
        Log.i("FUEL", ">>>>>>>>>>>>>>>read transData,keyBoardId=" + keyBoardId + " nozzleId=" + nozzleId);
    }

    /**
     * 删除订单记录
     *
     * @param keyBoardId 键盘板号
     * @param nozzleId   枪号
     * @param transId    订单流水号
     */
    public void delTransData(byte keyBoardId, byte nozzleId, int transId) {
        // The transaction to delete is identified by keyboard, nozzle and the transId given to
        // setTtc.
        DeleteTransDataModel deleteTransDataModel = new DeleteTransDataModel();
        deleteTransDataModel.setKeyBoardId(keyBoardId);
        deleteTransDataModel.setNozzleId(nozzleId);
        deleteTransDataModel.setTtc(transId);
        dispenserControlDecoder.sendModel(deleteTransDataModel);
        Log.i("FUEL", ">>>>>>>>>>>>>>>delete TransData,keyBoardId=" + keyBoardId + " nozzleId=" + nozzleId + " TTC=" + transId);
    }


    /**
     * 发送网络支付结果
     *
     * @param keyBoardId 键盘板号
     * @param nozzleId   枪号
     * @param payTypeId  支付方式
     * @param res        支付结果
     * @param resStr     支付结果描述
     */
    public void finishedNetPay(int keyBoardId, int nozzleId, int payTypeId, int res, String resStr) {
        // Reports the outcome of a network payment to the board. The result code and text are
        // passed through as given.
        NetPayFinaModel netPayFinaModel = new NetPayFinaModel();
        netPayFinaModel.setNozzleId(nozzleId);
        netPayFinaModel.setKeyBoardId(keyBoardId);
        netPayFinaModel.setPayTypeId(payTypeId);
        netPayFinaModel.setRes(res);
        netPayFinaModel.setResStr(resStr);
        dispenserControlDecoder.sendModel(netPayFinaModel);
        Log.i("FUEL", ">>>>>>>>>>>>>>>finished netpay,keyBoardId=" + keyBoardId + " nozzleId=" + nozzleId + " res=" + res + " result:" + resStr);
    }

    /**
     * 打印文字（初始化打印机）
     *
     * @param keyBoardId 键盘板号
     * @param text       字符串
     */
    public void print(byte keyBoardId, String text) {
        // Always initialises the printer before the text.
        print(keyBoardId, text, true);
    }

    /**
     * True when the next print chunk may be sent. It is set false after each chunk and set true
     * again by a cmdPrint answer in ReceiveModel.
     */
    private boolean revPrintAns;
    /**
     * Longest wait, in milliseconds, for a print answer before the next chunk is sent anyway.
     */
    private long writeTimeOut;
    /**
     * Largest number of encoded bytes sent in one print frame.
     */
    private final int printMaxLen = 54;

    /**
     * 打印文字
     *
     * @param keyBoardId  键盘板号
     * @param text        字符串
     * @param initPrinter 初始化打印机
     */
    public synchronized void print(byte keyBoardId, String text, boolean initPrinter) {
        // Synchronized on the same monitor as sendDataToPrinter and the print answer. The wait
        // inside sendDataToPrinter releases the monitor, so the answer can still be recorded. The
        // text is encoded in GB2312 and sent in 54-byte chunks: 120 bytes go as 54, 54 and 12.
        if (initPrinter) {
            initPrinter(keyBoardId);
        }
        byte[] data = null;
        int chunkLen = 0;
        byte[] chunk = new byte[printMaxLen * 2 + 1 + 8];
        try {
            // If GB2312 is not supported, the method returns without printing the text, but the
            // initialisation bytes may already have been sent.
            data = text.getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < data.length; i++) {
            chunk[chunkLen++] = data[i];
            if (chunkLen >= printMaxLen) {
                sendDataToPrinter(keyBoardId, chunk, chunkLen);
                chunkLen = 0;
            }
        }
        // Sends the last, shorter chunk. Text whose length is an exact multiple of 54 has none.
        if (chunkLen != 0) {
            sendDataToPrinter(keyBoardId, chunk, chunkLen);
        }
        Log.i("FUEL", ">>>>>>>>>>>>>>>send print text to keyBoard, keyBoardId=" + keyBoardId + " text=" + text);
    }


    //切纸
    public void cutPaper(byte keyBoardId) {
        // Sent as its own print frame, so it also waits for the answer to the previous chunk.
        byte[] printData = {0x20, 0x1d, 0x56, 0x01};
        sendDataToPrinter(keyBoardId, printData, 4);
        Log.i("FUEL", ">>>>>>>>>>>>>>>send cut paper to keyBoard, keyBoardId=" + keyBoardId);
    }

    //初始化打印机
    private void initPrinter(byte keyBoardId) {
        // Sent as one print frame ahead of the text when print is asked to initialise the printer.
        byte[] printData =new byte[]{0x1b, 0x40, 0x1c, 0x26, 0x1b, 0x51, 0, 0x1b, 0x6c, 0};
        sendDataToPrinter(keyBoardId, printData, printData.length);
        Log.i("FUEL", ">>>>>>>>>>>>>>>init printer,keyBoardId=" + keyBoardId);
    }


    public void sendDataToPrinter(byte keyBoardId, byte[] data, int len) {
        // A length of zero or less sends nothing and leaves the answer flag unchanged.
        if (len <= 0) {
            return;
        }
        synchronized (this) {
            // Waits at most writeTimeOut for the answer to the previous chunk. After a timeout or
            // an interrupt the chunk is still sent.
            if (!revPrintAns) {
                try {
                    Log.e("Printer", "waiting answer!");
                    wait(writeTimeOut);
                    if (revPrintAns == false) {
                        Log.e("Printer", "receive answer timeout!");
                    } else {
                        Log.e("Printer", "get answer!");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Cleared before sending, so the next call waits for this chunk's answer.
            revPrintAns = false;
            PrintModel printModel = new PrintModel();
            printModel.setKeyBoardId(keyBoardId);
            byte[] printData = new byte[len];

            // Copies only the first len bytes, so print can reuse its chunk buffer straight after
            // this returns.
            System.arraycopy(data, 0, printData, 0, len);

            printModel.setPrintData(printData, len);

            dispenserControlDecoder.sendModel(printModel);
        }

    }

    /**
     * 发送功能键
     *
     * @param keyBoardId 键盘板号
     * @param key        按键值
     */
    public void sendSoftKey(byte keyBoardId, byte key) {
        // Sends a function key value to the keyboard as if pressed.
        KeyModel keyModel = new KeyModel();
        keyModel.setKeyBoardId(keyBoardId);
        keyModel.setKey(key);
        dispenserControlDecoder.sendModel(keyModel);
        Log.i("FUEL", ">>>>>>>>>>>>>>>send key to keyBoard, keyBoardId=" + keyBoardId + "key=" + key);
    }

    /**
     * 发送蜂鸣命令
     *
     * @param keyBoardId 键盘板号
     */
    public void beep(byte keyBoardId) {
        // Only sends the beep request.
        BeepModel beepModel = new BeepModel();
        beepModel.setKeyBoardId(keyBoardId);
        dispenserControlDecoder.sendModel(beepModel);
        Log.i("FUEL", ">>>>>>>>>>>>>>>send beep to keyBoard, keyBoardId=" + keyBoardId);
    }

    /**
     * 发送支付方式命令
     *
     * @param keyBoardId 键盘板号
     */
    public void sendPayTypes(byte keyBoardId,List<PayType> payTypes) {
        // Used by dealModel to push the local pay types back to a keyboard. It can also send any
        // list directly.
        PayTypesModel payTypesModel = new PayTypesModel();
        payTypesModel.setPayTypes(payTypes);
        payTypesModel.setKeyBoardId(keyBoardId);
        dispenserControlDecoder.sendModel(payTypesModel);
    }


    /**
     * 发送透传到加油机数据
     */
    public void sendProxyData(byte channelId, byte keyBoardId, byte[] data, int len) {
        // Also used as the empty acknowledgement for channel 2 proxy frames, with null data and
        // length 0.
        DataProxyModel dataProxyModel = new DataProxyModel();
        dataProxyModel.setKeyBoardId(keyBoardId);
        dataProxyModel.setChannel(channelId);
        dataProxyModel.setData(data, len);
        dispenserControlDecoder.sendModel(dataProxyModel);
    }

    /**
     * 获取电子发票二维码
     */
    public void sendInvoiceData(byte keyBoardId, byte realKeyBoardId, byte nozzleId, String url, String takeCode){
        // keyBoardId addresses the frame, while realKeyBoardId, the nozzle, url and take code go
        // into the message body.
        GetInvoiceDataModel getInvoiceDataModel = new GetInvoiceDataModel();
        getInvoiceDataModel.setKeyBoardId(keyBoardId);
        getInvoiceDataModel.setRealKeyBoardId(realKeyBoardId);
        getInvoiceDataModel.setNozzleId(nozzleId);
        getInvoiceDataModel.setUrl(url);
        getInvoiceDataModel.setTakeCode(takeCode);
        dispenserControlDecoder.sendModel(getInvoiceDataModel);
    }

    public IDispenserMessageListener getDispenserMessage() {
        return dispenserMessage;
    }

    public void setDispenserMessage(IDispenserMessageListener dispenserMessage) {
        // Most dealModel branches forward only when this listener is set. Without it, models are
        // processed for state but not reported.
        this.dispenserMessage = dispenserMessage;
    }

    public EControlBoardStatus getControlBoardStatus() {
        return controlBoardStatus;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Stored and returned only.
        this.context = context;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        // Copied onto each keyboard in addKeyBoard, so set it before the hardware settings arrive.
        this.id = id;
    }

    public SpeechSynthesizer getmSpeechSynthesizer() {
        return mSpeechSynthesizer;
    }

    public void setmSpeechSynthesizer(SpeechSynthesizer mSpeechSynthesizer) {
        this.mSpeechSynthesizer = mSpeechSynthesizer;
    }

    public String getUtteranceId() {
        return utteranceId;
    }

    public void setUtteranceId(String utteranceId) {
        this.utteranceId = utteranceId;
    }

    public SpeechTextListener getSpeechTextListener() {
        return speechTextListener;
    }

    public void setSpeechTextListener(SpeechTextListener speechTextListener) {
        // sayText calls this listener without a null check, while dealModel checks it before use.
        this.speechTextListener = speechTextListener;
    }

    private String comName;

    public void setInited(boolean value){
        // Also sets hasGetSet. Passing true skips the hardware-settings request and starts status
        // polling, and false makes loop() request the settings again.
        inited = value;
        hasGetSet = value;
    }
}
