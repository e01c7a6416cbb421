/*
 * Encodes and decodes a client-sent message as a big-endian binary frame. The frame holds the
 * target type, a 32-byte target id, the message type and length-prefixed content, then a
 * short-length-prefixed file extension for non-text messages. An optional 32-byte sender id and
 * optional int-length-prefixed extension JSON follow. getBytes writes the frame from fields set by
 * constructors and setters, and valueOf parses a frame into this same instance and returns it. The
 * optional tail sections carry no markers, so valueOf decides whether they exist by comparing the
 * array length with the sizes already consumed.
 */
package net.quatenex.weixinserver.message;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;

public class FromClientMsgMessage extends AbstractMessage {
    private int toType;// 目标类型
    private String toId; // 目标ID

    private int msgType;// 消息类型
    private int contentLength; // 消息内容长度
    private byte[] content; // 消息内容

    private String fileFormat; // 文件扩展名

    private short fileFormatLength;

    private String fromAccountId;

    private String extJson;
    private int extJsonLength;

    /**
     * Null content is recorded as length 0, and a null or empty extension becomes "" with length
     * 0. extJson is left unset, so no extension JSON is written until both of its setters are
     * used.
     */
    public FromClientMsgMessage(String fromAccountId, ToType toType, String toId, MsgType msgType, byte[] content,
            String fileFormat) {
        this.toType = toType.getValue();
        this.toId = toId;

        this.msgType = msgType.getValue();
        if (content == null) {
            this.contentLength = 0;
        }
        else {
            this.contentLength = content.length;
        }
        this.content = content;
        this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
        this.fileFormatLength = (short) this.fileFormat.length();
        this.fromAccountId = fromAccountId;
    }

    /**
     * Leaves fromAccountId null, so getBytes skips the 32-byte sender section.
     */
    @Deprecated
    public FromClientMsgMessage(ToType toType, String toId, MsgType msgType, byte[] content, String fileFormat) {
        this.toType = toType.getValue();
        this.toId = toId;

        this.msgType = msgType.getValue();
        if (content == null) {
            this.contentLength = 0;
        }
        else {
            this.contentLength = content.length;
        }
        this.content = content;
        this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
        this.fileFormatLength = (short) this.fileFormat.length();
    }

    /**
     * Creates an empty instance for valueOf to fill.
     */
    public FromClientMsgMessage() {
    }

    @Override
    public byte[] getBytes() {
        // 44 = toType(4) + toId(32) + msgType(4) + contentLength(4); 32 = fromAccountId
        int bufSize = contentLength + 44 + (fileFormatLength + 2) + 32 + (extJsonLength + 4);
        ByteBuffer bf = ByteBuffer.allocate(bufSize);
        bf.putInt(toType);
        bf.put(com.winupon.base.wpcf.util.StringUtils.getBytes(toId, "iso8859-1"));

        bf.putInt(msgType);
        bf.putInt(contentLength);
        // A null or empty array writes nothing after the zero length.
        if (content != null) {
            bf.put(content);
        }

        if (msgType != MsgType.TEXT.getValue()) {
            bf.putShort((short) fileFormat.length());
            bf.put(com.winupon.base.wpcf.util.StringUtils.getBytes(fileFormat, "iso8859-1"));
        }

        if (fromAccountId != null) {
            bf.put(com.winupon.base.wpcf.util.StringUtils.getBytes(fromAccountId, "iso8859-1"));
        }

        if (extJson != null && extJsonLength > 0) {
            bf.putInt(extJsonLength);
            bf.put(com.winupon.base.wpcf.util.StringUtils.getBytes(extJson, "iso8859-1"));
        }

        ((Buffer) bf).flip();
        byte[] b = new byte[bf.remaining()];
        bf.get(b);
        return b;
    }

    @Override
    public AbstractMessage valueOf(byte[] bytes) {
        ByteBuffer bf = ByteBuffer.wrap(bytes);
        toType = bf.getInt();
        toId = getString(bf, 32);

        msgType = bf.getInt();
        contentLength = checkLength(bf, bf.getInt());
        content = getBytes(bf, contentLength);
        if (msgType != MsgType.TEXT.getValue()) {
            fileFormatLength = bf.getShort();
            checkLength(bf, fileFormatLength);
            fileFormat = getString(bf, fileFormatLength);
            // The sections read so far span contentLength + 44 + fileFormatLength + 2 bytes; any
            // bytes beyond that mean a sender id follows, and any beyond a further 32 bytes mean
            // extension JSON follows.
            if (bytes.length > contentLength + 44 + (fileFormatLength + 2)) {
                fromAccountId = getString(bf, 32);
            }
            if (bytes.length > contentLength + 44 + (fileFormatLength + 2) + 32) {
                extJsonLength = checkLength(bf, bf.getInt());
                extJson = getString(bf, extJsonLength);
            }
        } else {
            // Text has no extension field: with 5 content bytes, an 81-byte array yields a sender
            // id, and an array of 82 bytes or more also yields extension JSON.
            if (bytes.length >= contentLength + 44 + 32) {
                fromAccountId = getString(bf, 32);
            }
            if (bytes.length > contentLength + 44 + 32) {
                extJsonLength = checkLength(bf, bf.getInt());
                extJson = getString(bf, extJsonLength);
            }
        }

        return this;
    }

    /**
     * Rejects a negative or oversized declared length with BufferUnderflowException before that
     * many bytes are read, so a corrupt frame fails early.
     */
    private static int checkLength(ByteBuffer bf, int length) {
        if (length < 0 || length > bf.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    public MsgType getMsgType() {
        return MsgType.valueOf(msgType);
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public ToType getToType() {
        return ToType.valueOf(toType);
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public short getFileFormatLength() {
        return fileFormatLength;
    }

    public void setFileFormatLength(short fileFormatLength) {
        this.fileFormatLength = fileFormatLength;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public String getExtJson() {
        return extJson;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    public int getExtJsonLength() {
        return extJsonLength;
    }

    /**
     * getBytes writes this value as the JSON length prefix without measuring extJson, so it must
     * match the encoded length of the string set through setExtJson.
     */
    public void setExtJsonLength(int extJsonLength) {
        this.extJsonLength = extJsonLength;
    }

    @Override
    public int getCommand() {
        return 4352;
    }
}
