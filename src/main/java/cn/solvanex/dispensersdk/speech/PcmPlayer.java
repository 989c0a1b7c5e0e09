/*
 * Plays two mono 16-bit PCM streams as one stereo AudioTrack at 16000 Hz. putData fills one
 * PcmBuffer per channel, and the worker thread from start polls both about every millisecond. It
 * interleaves whatever arrived into 4-byte frames and writes them to the track. The listener gets
 * onPlay(0) before each write and onPlay(1) once output goes quiet.
 */
package cn.solvanex.dispensersdk.speech;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import cn.solvanex.dispensersdk.speech.util.PcmBuffer;

public class PcmPlayer implements Runnable{
    private PcmBuffer leftBytes;
    private PcmBuffer rightBytes;
    private boolean running = true;
    private Thread worker;
    private AudioTrack audio;
    protected String tag = "PcmPlayer";
    private BaiduSpeech.PlayAudioListener playAudioListener;
    private int minBufferSize;
    /**
     * Time of the last write to the track, or 0 when no quiet notification is pending.
     */
    private long lastPlay = 0;

    /**
     * Level 21 is needed for AudioTrack.setVolume. The track uses the minimum buffer size and
     * starts playing at once, so each stream-mode write is heard straight away.
     */
    @TargetApi(21)
    public PcmPlayer(int bufSize, float volume){
        leftBytes = new PcmBuffer(bufSize);
        rightBytes = new PcmBuffer(bufSize);
        minBufferSize = AudioTrack.getMinBufferSize(16000,
                AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT,
                AudioFormat.ENCODING_PCM_16BIT);
        audio = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STREAM );
        audio.setVolume(volume);
        audio.play();

    }

    @TargetApi(21)
    public void setVolumeValue(float volume) {
        audio.setVolume(volume);
    }

    public void start(){
        stop();
        running = true;
        worker = new Thread(this);
        worker.start();
    }

    public void stop(){
        running = false;
        if(worker != null && worker.isAlive())
            worker.interrupt();
    }

    /**
     * @param chan 0=left,1=right
     */
    public void putData(byte[] data,int len, int chan){
        Log.i(tag,"putData: len="+len+" channel="+chan);
        // Channel 0 is left; any other value, not only 1, goes to the right buffer.
        switch (chan){
            case 0:
                leftBytes.push(data,len);
                break;
            default:
                rightBytes.push(data,len);
                break;
        }
    }

    @Override
    public void run() {
        while (running){
            // onPlay(1) fires only after more than 2000 ms without a write and with both buffers
            // empty. Resetting lastPlay to 0 keeps it from repeating until play writes again.
            if(lastPlay!=0){
                if(System.currentTimeMillis() - lastPlay >2000){
                    if(playAudioListener!=null){
                        if(!leftBytes.hasData()&&!rightBytes.hasData()){
                            playAudioListener.onPlay(1);
                            lastPlay = 0;
                        }
                    }
                }
            }
            play();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void play() {
        if(!leftBytes.hasData() && !rightBytes.hasData())
            return;
        // Takes at most 6240 bytes per channel, and the two lengths may differ.
        byte[] l = leftBytes.pull(160*39);
        byte[] r = rightBytes.pull(160*39);
        Log.i(tag,"play: channel0="+l.length+" channel1="+r.length);
        int[] ll = new int[l.length/2];
        int[] rr = new int[r.length/2];
        //高16=l
        for (int i=0;i<ll.length; i++){
            // The first byte of each pair is the high byte, and left samples move to the upper 16
            // bits: left bytes 0x12,0x34 become 0x12340000, while right bytes 0x56,0x78 become
            // 0x5678.
            ll[i] = l[i*2] & 0xff;
            ll[i] <<= 8;
            ll[i] |= (l[i*2+1] & 0xff);
            ll[i] <<= 16;
        }
        //低16=r
        for (int i=0;i<rr.length; i++){
            rr[i] = r[i*2] & 0xff;
            rr[i] <<= 8;
            rr[i] |= (r[i*2+1] & 0xff);
        }
        //以较长的数组为目标，按位合并较短的数组
        int[] longer = ll.length > rr.length ? ll : rr;
        int[] shorter = ll.length > rr.length ? rr : ll;
        // OR joins the halves, so 0x12340000 | 0x5678 = 0x12345678. Beyond the end of the shorter
        // array, the missing channel's half stays zero, so that side is silent.
        for (int i=0;i<shorter.length; i++) {
            longer[i] |= shorter[i]; //merge
        }
        byte[] full = new byte[longer.length*4];
        int len = 0;
        for (int i=0;i<longer.length; i++) {
            // Written high byte first, so the frame comes out as 12 34 56 78: the left pair, then
            // the right pair, each in the order it was read.
            full[len++] = (byte) (longer[i] >> 24 & 0xff);
            full[len++] = (byte) (longer[i] >> 16 & 0xff);
            full[len++] = (byte) (longer[i] >> 8 & 0xff);
            full[len++] = (byte) (longer[i] >> 0 & 0xff);
        }

        if(playAudioListener!=null){
            playAudioListener.onPlay(0);
        }
        audio.write(full,0, full.length);
        lastPlay = System.currentTimeMillis();
        Log.i(tag,"play: bytes="+full.length);
    }

    /**
     * Scales little-endian 16-bit samples from pData into data2, e.g. bytes 0x10,0x00 (16) with
     * multiple 2.0 become 0x20,0x00. Products outside the short range wrap in the cast. Other bit
     * depths leave data2 untouched, and the result is always 0.
     */
    public int amplifyPCMData(byte[] pData, int nLen, byte[] data2, int nBitsPerSample, float multiple){
        int nCur = 0;
        short sample = 0;
        //16bit
        if(16 == nBitsPerSample){
            while(nCur < nLen){
                sample = getShort(pData,nCur);
                // 对目标数据进行放大
                sample = (short) (sample * multiple);
                // 转换回short，小端
                data2[nCur] = (byte)(sample & 0xFF);
                data2[nCur + 1] = (byte)((sample >> 8) & 0xFF);
                nCur += 2;
            }
        }

        return 0;
    }
    private short getShort(byte[] data,int start){
        return (short)((data[start]&0xff) | (data[start+1]) << 8);
    }


    public BaiduSpeech.PlayAudioListener getPlayAudioListener() {
        return playAudioListener;
    }

    public void setPlayAudioListener(BaiduSpeech.PlayAudioListener playAudioListener) {
        this.playAudioListener = playAudioListener;
    }
}
