/*
 * Encodes and decodes a class share made of text and links. The layout is three length-prefixed
 * UTF-8 strings (textContent, links, linkTexts), a 4-byte classShareType, then shareId, which
 * valueOf reads back as a fixed 32-byte UTF-8 field. Before writing, getBytes recomputes the three
 * length fields and totalSize from the current strings. valueOf fills the same length fields from
 * the prefixes it reads. Ints use the ByteBuffer default big-endian order in both directions.
 */
package net.quatenex.weixinserver.message.share;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

public class NewClassShareLinkMessage extends AbstractMessage {

	private String textContent;
	private String links;
	private String linkTexts;
	private int textContentLength;
	private int linksLength;
	private int linkTextsLength;
	private int classShareType;
	private String shareId;

	/**
	 * Capacity computed by the last getBytes call, assuming a 32-byte shareId; package-visible and
	 * set only by getBytes.
	 */
	int totalSize;

	public NewClassShareLinkMessage() {
	}

	public NewClassShareLinkMessage(String textContent, String links, String linkTexts, int classShareType, String shareId) {
		this.textContent = textContent;
		this.links = links;
		this.linkTexts = linkTexts;
		this.classShareType = classShareType;
		this.shareId = shareId;
	}

	@Override
	public byte[] getBytes() {
		try {

			// A null textContent, links or linkTexts is written with a zero length prefix and no
			// bytes.
			byte[] _textContent = new byte[0];
			if (textContent != null) {
				_textContent = this.textContent.getBytes("UTF-8");
			}
			textContentLength = _textContent.length;

			byte[] _links = new byte[0];
			if (links != null) {
				_links = this.links.getBytes("UTF-8");
			}
			linksLength = _links.length;

			byte[] _linkTexts = new byte[0];
			if (linkTexts != null) {
				_linkTexts = this.linkTexts.getBytes("UTF-8");
			}
			linkTextsLength = _linkTexts.length;

			// Four 4-byte ints plus 32 bytes for shareId; for example, textContent "hi" with null
			// links and linkTexts gives 2+0+0+16+32 = 50 bytes.
			totalSize = textContentLength + 4 + 4 + linksLength + 4 + linkTextsLength + 4 + 32;
			ByteBuffer bb = ByteBuffer.allocate(totalSize);
			bb.putInt(textContentLength);
			if (textContentLength > 0) {
				bb.put(_textContent);
			}

			bb.putInt(linksLength);
			if (linksLength > 0) {
				bb.put(_links);
			}

			bb.putInt(linkTextsLength);
			if (linkTextsLength > 0) {
				bb.put(_linkTexts);
			}

			bb.putInt(classShareType);
			// If shareId encodes to more than 32 bytes, this put overflows the buffer; the catch
			// below then returns null.
			bb.put(StringUtils.getBytes(shareId, "UTF-8"));

			((Buffer) bb).flip();

			byte[] encodedBytes = new byte[bb.remaining()];
			bb.get(encodedBytes);

			return encodedBytes;
		} catch (Exception e) {
			// Any failure, including an unsupported charset or a buffer overflow, is logged and
			// gives a null result instead of an exception.
			log.error("", e);
			return null;
		}
	}

	@Override
	public AbstractMessage valueOf(byte[] bytes) {

		ByteBuffer bb = ByteBuffer.wrap(bytes);

		textContentLength = bb.getInt();
		// A zero or negative prefix reads no bytes and leaves the field as it was, which is null
		// on a freshly constructed message.
		if (textContentLength > 0) {
			checkLength(bb, textContentLength);
			byte[] _textContent = new byte[textContentLength];
			bb.get(_textContent);
			this.textContent = StringUtils.newString(_textContent, "UTF-8");
		}

		linksLength = bb.getInt();
		if (linksLength > 0) {
			checkLength(bb, linksLength);
			byte[] _links = new byte[linksLength];
			bb.get(_links);
			this.links = StringUtils.newString(_links, "UTF-8");
		}

		linkTextsLength = bb.getInt();
		if (linkTextsLength > 0) {
			checkLength(bb, linkTextsLength);
			byte[] _linkTexts = new byte[linkTextsLength];
			bb.get(_linkTexts);
			this.linkTexts = StringUtils.newString(_linkTexts, "UTF-8");
		}

		this.classShareType = bb.getInt();

		// shareId takes the next 32 bytes after classShareType; with fewer bytes left, get throws
		// BufferUnderflowException, which valueOf does not catch.
		byte[] _shareId = new byte[32];
		bb.get(_shareId);
		this.shareId = StringUtils.newString(_shareId, "UTF-8");

		return this;
	}

	/**
	 * Checks that a positive length prefix fits in the bytes left, so a corrupt prefix fails with
	 * BufferUnderflowException instead of allocating an oversized array.
	 */
	private static void checkLength(ByteBuffer bb, int length) {
		if (length < 0 || length > bb.remaining()) {
			throw new BufferUnderflowException();
		}
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public int getTextContentLength() {
		return textContentLength;
	}

	/**
	 * getBytes overwrites this from textContent, so a value set here lasts only until the next
	 * encode.
	 */
	public void setTextContentLength(int textContentLength) {
		this.textContentLength = textContentLength;
	}

	public int getClassShareType() {
		return classShareType;
	}

	public void setClassShareType(int classShareType) {
		this.classShareType = classShareType;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getLinks() {
		return links;
	}

	public void setLinks(String links) {
		this.links = links;
	}

	public int getLinksLength() {
		return linksLength;
	}

	public void setLinksLength(int linksLength) {
		this.linksLength = linksLength;
	}

	public String getLinkTexts() {
		return linkTexts;
	}

	public void setLinkTexts(String linkTexts) {
		this.linkTexts= linkTexts;
	}

	public int getLinkTextsLength() {
		return linkTextsLength;
	}

	public void setLinkTextsLength(int linkTextsLength) {
		this.linkTextsLength = linkTextsLength;
	}

	@Override
	public int getCommand() {
		return 10496;
	}

}
