// Stand-in for the Baidu speech-translation SDK's RecognitionListener (com.baidu.translate.asr), which
// no registry serves: type 1 carries partial text, type 0 the final record.
package com.baidu.translate.asr;

import com.baidu.translate.asr.data.RecognitionRecord;

public interface RecognitionListener {

    void onResult(int type, RecognitionRecord record);
}
