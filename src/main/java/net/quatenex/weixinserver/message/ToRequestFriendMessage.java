/*
 * Encodes and decodes a friend request as a flat byte layout: three ISO-8859-1 identifier fields,
 * the creation time as an 8-byte millisecond long, a 4-byte length prefix, then the UTF-8 verify
 * message bytes. The constructor and setVerifyMessage keep content and verifyMessageLength in step
 * with verifyMessage. getBytes writes the prefix from verifyMessageLength and the body from
 * content. valueOf reads each identifier as a fixed 32-byte field, so output from getBytes only
 * decodes field for field when each identifier encodes to exactly 32 bytes.
 */
package net.quatenex.weixinserver.message;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

public class ToRequestFriendMessage extends AbstractMessage {

    private String id;
    private String accountId;
    private String fromAccountId;
    private Date creationTime;
    private String verifyMessage;
    /**
     * UTF-8 bytes of verifyMessage; stays null while no non-null message has been set.
     */
    private byte content[];
    private int verifyMessageLength;

    public ToRequestFriendMessage() {

    }

    /**
     * A null verifyMessage leaves content null, so the length is 0 and getBytes writes only the
     * 4-byte zero prefix.
     */
    public ToRequestFriendMessage(String id, String accountId, String fromAccountId, Date creationTime, String verifyMessage) {
        this.id = id;
        this.accountId = accountId;
        this.fromAccountId = fromAccountId;
        this.creationTime = creationTime;
        this.verifyMessage = verifyMessage;
        if (verifyMessage != null) {
            content = StringUtils.getBytes(verifyMessage, "UTF-8");
        }
        if (content == null) {
            verifyMessageLength = 0;
        } else {
            verifyMessageLength = content.length;
        }
    }

    @Override
    public byte[] getBytes() {
        // Room for three 32-byte identifiers, the 8-byte time and the 4-byte prefix is 108 bytes,
        // within the 110 reserved here; identifiers needing more room make put throw
        // BufferOverflowException.
        int length = 110 + (content == null ? 0 : content.length);
        ByteBuffer bb = ByteBuffer.allocate(length);
        bb.put(StringUtils.getBytes(id, "iso8859-1"));
        bb.put(StringUtils.getBytes(accountId, "iso8859-1"));
        bb.put(StringUtils.getBytes(fromAccountId, "iso8859-1"));
        // creationTime must be set before encoding, because its time value is read here.
        bb.putLong(creationTime.getTime());
        bb.putInt(verifyMessageLength);
        if (content != null) {
            bb.put(content);
        }

        ((Buffer) bb).flip();
        // After the flip, remaining() counts only the bytes actually written, so unused capacity
        // is not copied into the result.
        byte[] encodedBytes = new byte[bb.remaining()];
        bb.get(encodedBytes);
        return encodedBytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        byte[] _bytes = new byte[32];
        // The same 32-byte array is refilled for each identifier, and every read consumes exactly
        // 32 bytes whatever the text inside.
        bb.get(_bytes);
        this.id = StringUtils.newString(_bytes, "iso8859-1");

        bb.get(_bytes);
        this.accountId = StringUtils.newString(_bytes, "iso8859-1");

        bb.get(_bytes);
        this.fromAccountId = StringUtils.newString(_bytes, "iso8859-1");

        long _creationTime = bb.getLong();
        this.creationTime = new Date(_creationTime);

        verifyMessageLength = bb.getInt();
        // A negative prefix, or one larger than the bytes left, is rejected before allocating, so
        // a corrupt length cannot force a huge array; any bytes after the message are ignored.
        if (verifyMessageLength < 0 || verifyMessageLength > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        content = new byte[verifyMessageLength];
        bb.get(content);
        if (content != null) {
            verifyMessage = StringUtils.newString(content, "UTF-8");
        }
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    /**
     * A null message keeps the previous content and length; only a non-null message re-encodes
     * them.
     */
    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
        if (verifyMessage != null) {
            content = StringUtils.getBytes(verifyMessage, "UTF-8");
        }
        if (content == null) {
            verifyMessageLength = 0;
        } else {
            verifyMessageLength = content.length;
        }
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * getBytes takes its length prefix from verifyMessageLength, not from this array, so callers
     * must set both together.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getVerifyMessageLength() {
        return verifyMessageLength;
    }

    public void setVerifyMessageLength(int verifyMessageLength) {
        this.verifyMessageLength = verifyMessageLength;
    }

    @Override
    public int getCommand() {
        return 6400;
    }
}
