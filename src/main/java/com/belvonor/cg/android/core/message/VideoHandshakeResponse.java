package com.belvonor.cg.android.core.message;

import java.security.InvalidParameterException;

/**
 * Rejects null and empty payloads. The array is stored without copying.
 */
public class VideoHandshakeResponse extends BaseMsg {
    public VideoHandshakeResponse(byte[] jsonBytes) {
        if( jsonBytes == null || jsonBytes.length <= 0){
            throw new InvalidParameterException("jsonBytes is empty.");
        }

        type = Message.MSG_TYPE_HANDSHAKE_RESPONSE;
        loadLength = (short) jsonBytes.length;
        load = jsonBytes;
    }
    /**
     * Only null is checked here. An empty array is then rejected by the constructor.
     */
    public static VideoHandshakeResponse parse(int msgType, byte[] bytes){
        if( bytes == null ){
            throw new InvalidParameterException("parse data can't be null");
        }
        return new VideoHandshakeResponse(bytes);
    }
}
