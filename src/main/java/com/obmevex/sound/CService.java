/*
 * Runs a background service that plays pulse commands through a stereo AudioTrack and decodes the
 * reply recorded from the audio input. After onCreate calls ServiceStart, a worker thread loops
 * while PineDatas reports a plug-in. Each turn it fills half a second of output, writes it, reads
 * one second of mono samples and scans them with getCodes. getCodes turns the timing of level
 * changes into bits and packs them into hex bytes; protocolProcessor stores temperatures and a
 * low-power flag in PineDatas. Decoder state lives in fields, so it carries over between calls and
 * buffers. Decoded strings that start with byte bb are broadcast, and onDestroy stops the thread
 * before releasing the audio objects.
 */
package com.obmevex.sound;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.Log;

public class CService extends Service {
    private static final String TAG = CService.class.getSimpleName();
    String body_temper;

    private int count;
    String crc_status;
    byte[] data;

    String en_temper;
    int iMinBufSize;
    int j;
    Thread mThread;
    int m_in_buf_size;
    PineDatas pineDatas;
    String object_status;
    short[] rev_buffer;
    String rev_data_string;
    short[] snd_buffer;
    String voltage_status;
    /**
     * Every buffer size below follows from this rate: 22050 samples is one second of mono input,
     * and 11025 stereo frames is half a second of output.
     */
    int sampleRate = 22050;
    /**
     * Bounds for the short-pulse width in samples; changePluseCount steps pluseCount down from 7
     * to 5 and then back to 7.
     */
    int pluseCountMax = 7;
    int pluseCountMin = 5;
    int pluseCount = pluseCountMax;
    /**
     * getCodes treats a sample above 500 (the absolute value of this field) or below -500 as
     * signal.
     */
    int compareValue = -500;
    /**
     * Start thresholds used only by getCodes1; its bit levels use the literals 7000 and -7000
     * instead.
     */
    int compareValue1 = 7000;
    int compareValue2 = -7000;
    /**
     * Set to sampleRate in ServiceStart, so the receive buffer holds one second of samples.
     */
    int sampledCount = 0;



    private AudioTrack aAudioTrack01 = null;
    private AudioRecord m_in_rec = null;
    private AudioManager mAudioManager = null;
    public static final double pai=3.14;
    /**
     * Output levels for a 16-bit pulse; 32760 is 0x7FF8, which the byte packing in run writes as
     * 0xF8 and then 0x7F.
     */
    short high_value = 32760;
    short low_value = -32760;
    short zero_value = 0;

    int[] rev_data=new int[9];
    int rev_data_index=0;

    int rev_bit_no=0;

    int freq_count=0;
    /**
     * Pause in milliseconds before each loop turn; it is public and static, so other code can
     * change it, and 0 or less skips the sleep.
     */
    public static int delayTime=10;

    int wide_cycle=10;
    short last_rev_sound_value=0;
    boolean isShortPluseValue = false;//  判断是否窄脉冲值的标志


    /**
     * Last level seen: 1 above the upper threshold, 0 below the lower one; samples in between
     * leave it unchanged.
     */
    int sample=0;


    int lastsample=0;

    int datanum=0;

    int m=0;
    int n=0;

    /**
     * Samples counted since the last level change; its size at the next change decides whether the
     * gap is short or long.
     */
    int diff_input=0;
    int last_diff_input=0;


    int sig_begin_status=0;
    int sig_first_pulse=1;
    /**
     * 1 while a frame is being collected, 0 while waiting for a loud sample.
     */
    int if_has_sig=0;
    /**
     * Counts quiet samples in a row; a loud sample resets it, and passing the limit ends the
     * frame.
     */
    int sig_stop_count=0;
    int temp_sig_count=0;
    int sig_level_width=0;


    int crc=0;
    /**
     * Bits of the frame being collected, capped at 30000; bits past the end are dropped.
     */
    int[] temp_rev_channel_value=new int[10*3000];
    int temp_rev_index=0;


    int num=0;

    int tx_data_num=3;
    int tx_data_index=0;
    int tx_data_bit_no=0;
    int tx_status=0;

    int bit_time=0;

    final int INIT_TIME=20;
    final int STARTBIT_TIME=20;
    final int BIT1_TIME=20;
    final int BIT0_TIME=10;

    final int IDLE_TIME=200;

    /**
     * The send state machine in run switches between INIT and IDLE.
     */
    final int INIT=0;
    final int STARTBIT=1;
    final int SEND_DATA=2;
    final int CRC_DATA=4;
    final int IDLE=5;


    int state=INIT;
    int receivedDataType = 0; //1 获取到en+body+object温度，0获取到body+object温度
    /**
     * Written by onDestroy on the main thread and read by the worker, so volatile makes the stop
     * visible to the worker.
     */
    volatile boolean threadRunning = true;
    /**
     * Holds a 16-bit value across protocolProcessor calls: the high byte at one index, then the
     * low byte at the next.
     */
    int enTem = 0;

    /**
     * Steps the width through 7, 6, 5 and back to 7. A value of 6 or 7 drops by one; 5, or
     * anything outside the range, resets to 7.
     */
    public void changePluseCount(){
        if(pluseCount <= pluseCountMax && pluseCount > pluseCountMin) {
            pluseCount--;
        }else {
            pluseCount = pluseCountMax ;
        }
        System.out.println("set pluse count is "+pluseCount);
    }

    /**
     * Scales the width by rate: 44100 doubles it (7 gives 14), 22050 keeps it, and any other rate
     * gives a fixed 8.
     */
    public int getPluseCount(){
        int _pulseCount = 8;
        if(sampleRate == 44100) {
            _pulseCount = pluseCount*2;
        }else if (sampleRate == 22050){
            _pulseCount = pluseCount;
        }
        return _pulseCount;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        this.ServiceStart();
    }

    /**
     * Builds the output and input audio objects and starts the worker thread; if the minimum
     * output size is an error code, nothing is set up and no thread starts.
     */
    public void ServiceStart() {
        threadRunning = true;
        sampledCount = sampleRate;
        iMinBufSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO,AudioFormat.ENCODING_PCM_16BIT);
        Log.d("kai", "#############################AudioTrack BufSize "+String.valueOf(iMinBufSize));

        if(iMinBufSize!= AudioTrack.ERROR_BAD_VALUE && iMinBufSize!=AudioTrack.ERROR)
        {

            // The track buffer is set to sampleRate*2 bytes, which is 44100, or 11025 stereo
            // 16-bit frames, half a second.
            iMinBufSize=sampleRate*2;

            try {
                aAudioTrack01 = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                        iMinBufSize,  AudioTrack.MODE_STREAM);
            } catch(IllegalArgumentException iae) {
                iae.printStackTrace();
            }



            // data holds the bytes of one write, and snd_buffer holds its 22050 interleaved left
            // and right samples.
            data=new byte[iMinBufSize];
            snd_buffer=new short[iMinBufSize/2];

            m_in_buf_size = AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,  
                    AudioFormat.ENCODING_PCM_16BIT);   

            Log.d("kai", "AudioRecord buf_size"+String.valueOf(m_in_buf_size));

            m_in_buf_size=sampledCount*2;
            //初始化接收的声音文件
            m_in_rec = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                    sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,sampledCount);  

            // The recorder gets sampledCount bytes of internal buffer, 11025 samples, while
            // rev_buffer takes sampledCount samples, so each read pass collects one second.
            rev_buffer=new short[sampledCount];
            // Both devices are started here, before the worker is created, and they stay running
            // until onDestroy stops them.
            m_in_rec.startRecording();

            aAudioTrack01.play();

            // The shared PineDatas instance: the worker reads if_plug_in and if_snd_cmd from it,
            // and clears if_snd_cmd when a command is done.
            pineDatas=PineDatas.sharedPineDatas();

            mThread=new Thread(new Runnable() {

                // while循环已完成主要工作。实现发送and接收声音文件以及校验处理
                public void run() {
                    while (threadRunning) {
                        try
                        {
                            if(delayTime > 0) {
                                Thread.sleep(delayTime);
                            }
                        }
                        catch(InterruptedException e)
                        {
                            // An interrupt only ends the sleep; the loop goes on unless
                            // threadRunning has been cleared.
                            e.printStackTrace();
                        }
                        // With nothing plugged in, the loop just sleeps and checks again; no audio
                        // is written or read.
                        if(pineDatas.if_plug_in == false)
                        {
                            continue;
                        }
                        count=0;

                        // iMinBufSize/4 is 11025 frames, since each stereo frame is two shorts, or
                        // four bytes.
                        while(count<iMinBufSize/4)
                        {
                            //产生发射声波
                            snd_buffer[count*2]=zero_value;
                            // The state machine runs only while if_snd_cmd is set; otherwise the
                            // frame stays silent.
                            if((pineDatas.if_snd_cmd)==true)
                            {
                                // 发送命令的状态机：先发高电平，再空闲一段时间
                                switch(state)
                                {
                                    case INIT:
                                        // With narrow_cycle 10 and freq_count at 0, the frames at
                                        // counts 0 to 10 are high (11 frames); at 11 the frame is
                                        // silent and IDLE begins. Because of the increment below,
                                        // freq_count is left at 1 after each switch.
                                        if(freq_count>pineDatas.narrow_cycle)
                                        {
                                            freq_count=0;
                                            state=IDLE;
                                        }
                                        else
                                        {
                                            snd_buffer[count*2]=high_value;
                                        }
                                        break;

                                    case IDLE:
                                        // IDLE keeps silence until freq_count passes 200, then
                                        // clears if_snd_cmd so that the next command starts from
                                        // INIT. state and freq_count are fields, so one command
                                        // may span two writes.
                                        if(freq_count>IDLE_TIME)
                                        {
                                            snd_buffer[count*2]=zero_value;
                                            freq_count=0;
                                            pineDatas.if_snd_cmd=false;
                                            Log.d("kai", "send cmd!!!!");
                                            state=INIT;
                                        }
                                        else
                                        {
                                            snd_buffer[count*2]=zero_value;
                                        }
                                        break;	
                                }
                                freq_count++;
                            }
                            else
                            {
                                snd_buffer[count*2]=zero_value;
                            }
                            // The right channel copies the left, so both channels carry the same
                            // pulse.
                            snd_buffer[count*2+1]=snd_buffer[count*2];
                            count++;
                        }


                        // Packs each short low byte first (little-endian); the loop fills all
                        // 44100 bytes of data.
                        int idx = 0;
                        for(int value :snd_buffer)
                        {
                            data[idx++] = (byte) (value & 0x00FF);
                            data[idx++] = (byte) ((value & 0xFF00) >>> 8);
                        }

                        // If either audio object is null, the worker thread returns.
                        if(aAudioTrack01!=null)
                        {
                            // In stream mode this write blocks until the bytes are queued, and the
                            // read below then waits for a full second of input.
                            aAudioTrack01.write(data,0,iMinBufSize);
                            if(m_in_rec != null)
                            {
                                int begin = 0;
                                // read may return fewer samples than asked, so it loops until the
                                // whole second is filled, or until onDestroy clears threadRunning.
                                // An error code (no record permission, a recorder not recording)
                                // ends the worker thread.
                                while(threadRunning && begin < sampledCount)
                                {
                                    if(m_in_rec != null) {
                                        int read = m_in_rec.read(rev_buffer, begin, sampledCount - begin);
                                        if(read < 0) {
                                            return;
                                        }
                                        begin += read;
                                    }
                                }

                                // A one-element array lets getCodes hand back a string while it
                                // returns the offset.
                                String[] result = {""};
                                int offset = 0;
                                boolean reachedEnd = false;
                                // Each getCodes call resumes at the offset the last one returned
                                // and stops at the end of the next frame or at the end of the
                                // buffer.
                                while(!reachedEnd){
                                    offset = getCodes(rev_buffer, offset, CService.this.sampleRate, result);
                                    System.out.println("count is : "+offset+"sampleRate is "+ CService.this.sampleRate);

                                    // A full scan returns 22050, and anything within 200 of that
                                    // counts as a used-up buffer. If the last string is null or
                                    // does not begin with three zero bytes ("0-0-0"), the pulse
                                    // width is stepped for the next buffer. The string is dropped
                                    // either way.
                                    if(offset >= CService.this.sampleRate - 200){
                                        if(result[0] == null || !result[0].substring(0,5).equalsIgnoreCase("0-0-0")){
                                            changePluseCount();
                                        }
                                        result[0] = null;//清空失败的采样出来的接收结果
                                        reachedEnd = true;
                                    }else if(result[0] != null && result[0].length() >= 5) {
                                        // A first byte of bb ends the scan and keeps the string;
                                        // any other frame lets the scan go on from offset.
                                        if(result[0].substring(0, 2).equalsIgnoreCase("bb")) {
                                            reachedEnd = true;
                                        }else {
                                            reachedEnd = false;
                                        }
                                    }else {
                                        reachedEnd = false;
                                    }
                                }


                                // The end-of-buffer exit clears result, so only a frame that
                                // starts with bb and is longer than 5 characters reaches this
                                // broadcast.
                                if(result[0] != null && result[0].length() > 5){

                                    System.out.println("得到有效字符串："+result[0]);
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.MY_RECEIVER");
                                    intent.putExtra("result", result[0]);
                                    sendBroadcast(intent);
                                }
                            }else{
                                return;
                            }
                        }
                        else
                        {
                            return;
                        }
                    }
                }
            });
            mThread.start(); 
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    private void setMaxAudioSize() {

        int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override  
    public void onDestroy() {
        // Clearing the flag before interrupt makes the worker leave its read loop and its main
        // loop even if the interrupt lands outside the sleep. The tracks are released only once
        // the worker has ended.
        if(mThread != null) {
            threadRunning = false;
            mThread.interrupt();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThread = null;
        }
        if(aAudioTrack01 != null) {
            aAudioTrack01.stop();
            aAudioTrack01.release();
            aAudioTrack01 = null;
        }
        if(m_in_rec != null) {
            m_in_rec.stop();
            m_in_rec.release();
            m_in_rec = null;
        }
        super.onDestroy();  
    }

    /**
     * Decodes srcdatas with fixed limits: start above 7000 or below -7000, end after 5000 quiet
     * samples, width 15. A gap of exactly 15 samples is ignored.
     */
    public  String getCodes1(short[] srcdatas , int bufferSize){
        // Stays null unless a frame ends inside this buffer; if several frames end, the string of
        // the last one is returned.
        String receivedCodes = null;

        //根据采样频率的倍数值判断脉冲的功能转换
        for(int i=0;i<bufferSize;i++)
        {

            short rev_sound_value=srcdatas[i];

            if(rev_sound_value > compareValue1 || rev_sound_value < compareValue2) {


                if (if_has_sig == 0) {
                    isShortPluseValue = false;
                    temp_rev_index = 0;
                    if_has_sig = 1;//接收到有波形的信号
                    datanum = 0;
                    sig_first_pulse = 0;
                    diff_input = 0;

                    if (rev_sound_value > compareValue1) {
                        lastsample = 1;
                    } else if (rev_sound_value < compareValue2) {
                        lastsample = 0;
                    }
                }

                sig_stop_count=0;
            }

            if(if_has_sig ==1 && Math.abs(rev_sound_value) < 400)
            {
                sig_stop_count++;
                if(sig_stop_count>5000)
                {
                    if_has_sig=0;
                    temp_sig_count = 0;
                    sig_begin_status=0;
                    sig_first_pulse=1;
                    sig_level_width=0;

                    int dataBeginIndex = 0;
                    // Unlike getCodes, the first 1 bit at any index, the leading bits included,
                    // marks the start of data.
                    for(int j=0;j<temp_rev_index;j++)
                    {
                        if(temp_rev_channel_value[j] ==1)
                        {
                            dataBeginIndex = j;
                            break;
                        }
                    }

                    rev_data_string="";
                    int dataLength = 11;
                    for(int j=0;j<dataLength;j++)
                    {
                        if(j*10+ dataBeginIndex+8 >= temp_rev_channel_value.length)
                        {
                            break;
                        }
                        int temp_high=0;
                        int temp_low=0;
                        for(int n=0;n<4;n++)
                        {
                            temp_high = temp_high | (temp_rev_channel_value[j*10+ dataBeginIndex+n] << n);
                            temp_low = temp_low| (temp_rev_channel_value[j*10+ dataBeginIndex+5+n] << n);
                        }

                        int temp = (temp_high << 4) | temp_low;

                        rev_data_string = rev_data_string + Integer.toHexString(temp) + "-";

                        if(dataLength>5)
                        {
                            protocolProcessor(j,temp);
                        }
                        if(j==1)
                        {
                            dataLength = temp+4;

                            if(dataLength==9)
                            {
                                receivedDataType=1;
                            }
                            else
                            {
                                receivedDataType=0;
                            }
                        }
                    }

                    receivedCodes = rev_data_string;
                }
            }

            if(if_has_sig==1)
            {

                if(rev_sound_value>7000)
                {
                    sample=1;

                }
                else if(rev_sound_value<-7000)
                {
                    sample=0;
                }

                if(lastsample!=sample)
                {

                    if(diff_input>15)
                    {
                        if(temp_rev_index < temp_rev_channel_value.length) {
                            temp_rev_channel_value[temp_rev_index]=0;
                            temp_rev_index++;
                        }
                        isShortPluseValue = false;

                    }
                    else if(diff_input<15)
                    {
                        if(!isShortPluseValue) {
                            isShortPluseValue = true;
                        }
                        else {
                            if(temp_rev_index < temp_rev_channel_value.length) {
                                temp_rev_channel_value[temp_rev_index]=1;
                                temp_rev_index++;
                            }
                            isShortPluseValue = false;
                        }
                    }

                    diff_input=0;
                    datanum++;
                }

                lastsample=sample;
                diff_input++;
            }
        }

        return receivedCodes;
    }

    /**
     * Scans srcdatas from begin to bufferSize, adds bits to the frame fields, and returns where it
     * stopped: either the sample that ended a frame or bufferSize. result[0] gets the frame's hex
     * string, or, on a full scan, whatever rev_data_string last held.
     */
    public  int getCodes(short[] srcdatas, int begin , int bufferSize, String[] result) {

        // count is not incremented on the sample that ends a frame, so the next call starts on
        // that quiet sample with if_has_sig already 0.
        int count = begin;
        //根据采样频率的倍数值判断脉冲的功能转换
        for (int i = begin; i < bufferSize; i++) {

            short rev_sound_value = srcdatas[i];

            if(rev_sound_value > Math.abs(compareValue) || rev_sound_value < compareValue) {


                // The first loud sample opens a frame and resets the bit buffer and the counters.
                if (if_has_sig == 0) {
                    isShortPluseValue = false;
                    temp_rev_index = 0;
                    if_has_sig = 1;//接收到有波形的信号
                    datanum = 0;
                    sig_first_pulse = 0;
                    diff_input = 0;

                    // lastsample takes the polarity of this sample, so the sample itself is not
                    // counted as a level change below.
                    if (rev_sound_value > Math.abs(compareValue)) {
                        lastsample = 1;
                    } else if (rev_sound_value < compareValue) {
                        lastsample = 0;
                    }
                }

                sig_stop_count=0;
            }

            // Samples with a magnitude from 200 to 500 neither reset the quiet count nor add to
            // it.
            if(if_has_sig ==1 && Math.abs(rev_sound_value) < 200)
            {
                sig_stop_count++;
                // 251 quiet samples in a row, about 11 ms at 22050 Hz, close the frame and decode
                // it.
                if(sig_stop_count>250)
                {
                    if_has_sig=0;
                    temp_sig_count = 0;
                    sig_begin_status=0;
                    sig_first_pulse=1;
                    sig_level_width=0;

                    int dataBeginIndex = 0;
                    for(int j=0;j<temp_rev_index;j++)
                    {
                        // Data starts at the first 1 bit at index 8 or later; if there is none,
                        // decoding starts at index 0.
                        if(j>=8 && temp_rev_channel_value[j] ==1)
                        {
                            dataBeginIndex = j;
                            break;
                        }
                    }

                    rev_data_string="";
                    int dataLength = 11;
                    // Each byte takes 10 bits: bits 0 to 3 are the high nibble and bits 5 to 8 the
                    // low nibble, each least significant bit first, and bits 4 and 9 are skipped.
                    // Bits 1,0,1,0,x,1,1,0,0 give high 5 and low 3, so the byte is 0x53.
                    for(int j=0;j<dataLength;j++)
                    {
                        // Stops before any byte whose bits would run past the bit buffer.
                        if(j*10+ dataBeginIndex+8 >= temp_rev_channel_value.length)
                        {
                            break;
                        }
                        int temp_high=0;
                        int temp_low=0;
                        for(int n=0;n<4;n++)
                        {
                            temp_high = temp_high | (temp_rev_channel_value[j*10+ dataBeginIndex+n] << n);
                            temp_low = temp_low| (temp_rev_channel_value[j*10+ dataBeginIndex+5+n] << n);
                        }

                        int temp = (temp_high << 4) | temp_low;

                        // Hex is not padded, so 0x05 adds "5-" and 0xbb adds "bb-".
                        rev_data_string = rev_data_string + Integer.toHexString(temp) + "-";

                        // dataLength is tested before byte 1 updates it, so bytes 0 and 1 always
                        // reach protocolProcessor.
                        if(dataLength>5)
                        {
                            protocolProcessor(j,temp);
                        }
                        // Byte 1 gives the byte count minus 4: a value of 5 means 9 bytes, indices
                        // 0 to 8, and sets receivedDataType to 1.
                        if(j==1)
                        {
                            dataLength = temp+4;

                            if(dataLength==9)
                            {
                                receivedDataType=1;
                            }
                            else
                            {
                                receivedDataType=0;
                            }
                        }
                    }

                    result[0] = rev_data_string;
                    return count;
                }
            }

            if(if_has_sig==1)
            {

                if(rev_sound_value>Math.abs(compareValue))
                {
                    sample=1;

                }
                else if(rev_sound_value<compareValue)
                {
                    sample=0;
                }

                if(lastsample!=sample)
                {

                    // At 22050 Hz with width 7, a change 7 or fewer samples after the last one is
                    // short, and a later one is long; a long gap stores a 0 bit.
                    if(diff_input>getPluseCount())
                    {
                        if(temp_rev_index < temp_rev_channel_value.length) {
                            temp_rev_channel_value[temp_rev_index]=0;
                            temp_rev_index++;
                        }
                        isShortPluseValue = false;

                    }
                    else if(diff_input<=getPluseCount())
                    {
                        // Two short gaps in a row make one 1 bit; a lone short gap followed by a
                        // long one is discarded by the reset in the long branch.
                        if(!isShortPluseValue) {
                            isShortPluseValue = true;
                        }
                        else {
                            if(temp_rev_index < temp_rev_channel_value.length) {
                                temp_rev_channel_value[temp_rev_index]=1;
                                temp_rev_index++;
                            }
                            isShortPluseValue = false;
                        }
                    }

                    diff_input=0;
                    datanum++;
                }

                lastsample=sample;
                // The count starts from 1 at the sample of each change.
                diff_input++;
            }
            count++;
        }
        // The frame may be unfinished here; its fields carry it into the next call.
        result[0] = rev_data_string;
        return count;
    }

    /**
     * Reads bytes 3 to 8 as three big-endian 16-bit pairs, each divided by 10: bytes 0x01 and 0x2C
     * give 300, stored as 30.0. Bytes 3-4 go to m_enTem, 5-6 to m_bodyTem, and 7-8 to m_objectTem.
     */
    public void protocolProcessor(int index,int data)
    {
        if(index==3)
        {

            // A byte 3 from 1 to 127 sets m_lowpower; 0, or 128 and above, clears it.
            if(data<128 && data>0)
            {
                PineDatas.sharedPineDatas().m_lowpower = true;
            }
            else
            {
                PineDatas.sharedPineDatas().m_lowpower = false;
            }
            enTem = data<<8;
            // The mask drops bit 15, so a byte 3 of 0x81 adds only 0x0100; the other two pairs
            // keep every bit.
            enTem &= 0x7FFF;
        }

        if(index==4)
        {
            enTem |= data;
            PineDatas.sharedPineDatas().m_enTem = enTem/10f;
            enTem = 0;
        }

        if(index==5)
        {
            enTem = data<<8;
        }

        if(index==6)
        {
            enTem |= data;
            PineDatas.sharedPineDatas().m_bodyTem = enTem/10f;;
            enTem = 0;
        }

        if(index==7)
        {
            enTem = data<<8;
        }

        if(index==8)
        {
            enTem |= data;
            PineDatas.sharedPineDatas().m_objectTem = enTem/10f;;
            enTem = 0;
        }
    }
}
