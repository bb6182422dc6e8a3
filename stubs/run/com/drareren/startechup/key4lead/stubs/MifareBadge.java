// Stand-in for a visitor's NFC badge: a MIFARE Classic 1K card, with the tag service that answers the reader.
package com.drareren.startechup.key4lead.stubs;

import android.content.Intent;
import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A MIFARE Classic 1K badge (16 sectors of 4 blocks of 16 bytes, the last block of each sector its trailer
 * with key A, access bits and key B; every key is the transport key FF FF FF FF FF FF unless keyA() says
 * otherwise). The caller puts the text fields; each lies at the byte offset the badge reader reads it from,
 * in ISO-8859-1, ended by a 0 byte when shorter than its room and cut to its room when longer.
 * <p>
 * tag() presents the card: an android.nfc.Tag (techs NfcA, MifareClassic; SAK 0x08) whose tag service
 * answers key A/B authentication (0x60/0x61) and block reads (0x30) from a copy of the card memory, reads
 * only in the sector last authenticated, as the card does. intent() wraps that tag in a TECH_DISCOVERED intent.
 * <p>
 * Under Robolectric, TagTechnology.connect() and close() are shadowed and never reach the tag or its
 * service, so tag() hands the tag out already connected to MifareClassic; the service's connect() releases
 * that hold, so the framework's own connect() works as well. A Tag rebuilt from a Parcel keeps the service
 * but not that hold: hand the tag over as an object (Intent extras are not parcelled within Robolectric).
 */
public final class MifareBadge {

    /** The text fields of the badge: byte offset on the card and room in bytes (whole blocks). */
    public enum Field {
        LAST_NAME(64, 48),
        FIRST_NAME(128, 48),
        COMPANY(192, 48),
        USER_ID(256, 16),
        CIVILITY(272, 16),
        POSTAL_CODE(288, 16),
        ADDRESS1(320, 48),
        ADDRESS2(384, 48),
        CITY(448, 32),
        CODE_CATEGORY(480, 16),
        COUNTRY(512, 32),
        EMAIL(576, 48),
        RESERVED(640, 16),
        TEL(704, 32),
        FAX(768, 32),
        MOBILE(832, 32),
        KEY(960, 16),
        TE_FORMAT(992, 16);

        final int offset;
        final int size;

        Field(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }
    }

    private static final int BLOCK_SIZE = 16;
    private static final int SECTORS = 16;
    private static final int BLOCKS_PER_SECTOR = 4;
    private static final short SAK_MIFARE_CLASSIC_1K = 0x08;
    private static final byte[] ATQA = {0x04, 0x00};
    private static final byte[] TRANSPORT_KEY = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    private static final byte[] ACCESS_BITS = {(byte) 0xFF, 0x07, (byte) 0x80, 0x69};
    private static final Charset CARD_CHARSET = Charset.forName("ISO-8859-1");

    private final byte[] uid;
    private final byte[] memory = new byte[SECTORS * BLOCKS_PER_SECTOR * BLOCK_SIZE];

    /** A badge with the 4-byte UID 4B 34 4C 01. */
    public MifareBadge() {
        this(new byte[]{0x4B, 0x34, 0x4C, 0x01});
    }

    /** A badge with the given 4-byte UID. */
    public MifareBadge(byte[] uid) {
        if (uid.length != 4) throw new IllegalArgumentException("A MIFARE Classic 1K UID has 4 bytes");
        this.uid = uid.clone();
        // Manufacturer block: UID, its check byte (BCC), SAK, ATQA.
        System.arraycopy(this.uid, 0, memory, 0, 4);
        memory[4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
        memory[5] = (byte) SAK_MIFARE_CLASSIC_1K;
        memory[6] = ATQA[0];
        memory[7] = ATQA[1];
        for (int sector = 0; sector < SECTORS; sector++) {
            int trailer = trailerOffset(sector);
            System.arraycopy(TRANSPORT_KEY, 0, memory, trailer, 6);
            System.arraycopy(ACCESS_BITS, 0, memory, trailer + 6, 4);
            System.arraycopy(TRANSPORT_KEY, 0, memory, trailer + 10, 6);
        }
    }

    /** Writes the field's text onto the card (null clears it). */
    public MifareBadge put(Field field, String value) {
        Arrays.fill(memory, field.offset, field.offset + field.size, (byte) 0);
        if (value != null) {
            byte[] bytes = value.getBytes(CARD_CHARSET);
            System.arraycopy(bytes, 0, memory, field.offset, Math.min(bytes.length, field.size));
        }
        return this;
    }

    /** Sets key A of every sector (6 bytes). */
    public MifareBadge keyA(byte[] key) {
        if (key.length != 6) throw new IllegalArgumentException("A MIFARE key has 6 bytes");
        for (int sector = 0; sector < SECTORS; sector++) {
            System.arraycopy(key, 0, memory, trailerOffset(sector), 6);
        }
        return this;
    }

    public byte[] getUid() {
        return uid.clone();
    }

    /** The card as a reader sees it when it is presented: a Tag over a tag service holding a copy of the memory. */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", SAK_MIFARE_CLASSIC_1K);
        nfcA.putByteArray("atqa", ATQA.clone());
        int[] techs = {TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC};
        Bundle[] extras = {nfcA, new Bundle()};
        CardService service = new CardService(uid, memory.clone(), techs);
        Tag tag = new Tag(uid.clone(), techs, extras, CardService.HANDLE, service.cookie, service);
        tag.setConnectedTechnology(TagTechnology.MIFARE_CLASSIC);
        service.heldTag = tag;
        return tag;
    }

    /** The TECH_DISCOVERED intent the NFC system sends for this card. */
    public Intent intent() {
        return intent(NfcAdapter.ACTION_TECH_DISCOVERED);
    }

    /** An intent with the given NFC action carrying this card's tag (EXTRA_TAG) and UID (EXTRA_ID). */
    public Intent intent(String action) {
        return new Intent(action)
                .putExtra(NfcAdapter.EXTRA_TAG, tag())
                .putExtra(NfcAdapter.EXTRA_ID, getUid());
    }

    private static int trailerOffset(int sector) {
        return ((sector + 1) * BLOCKS_PER_SECTOR - 1) * BLOCK_SIZE;
    }

    /** The tag service of one presented card: the chip's answers to the reader's commands. */
    private static final class CardService extends INfcTag.Stub {
        static final int HANDLE = 1;
        private static final byte AUTH_KEY_A = 0x60;
        private static final byte AUTH_KEY_B = 0x61;
        private static final byte READ = 0x30;

        final long cookie = System.nanoTime();
        private final byte[] uid;
        private final byte[] memory;
        private final int[] techs;
        /** The tag while tag() holds it connected for Robolectric; the first connect() releases it. */
        Tag heldTag;
        private int authenticatedSector = -1;

        CardService(byte[] uid, byte[] memory, int[] techs) {
            this.uid = uid;
            this.memory = memory;
            this.techs = techs;
        }

        @Override
        public int connect(int handle, int technology) {
            if (handle != HANDLE) return ErrorCodes.ERROR_DISCONNECT;
            if (Arrays.stream(techs).noneMatch(t -> t == technology)) return ErrorCodes.ERROR_NOT_SUPPORTED;
            // The framework's own connect() marks the tag connected itself once this returns.
            if (heldTag != null) {
                heldTag.setTechnologyDisconnected();
                heldTag = null;
            }
            authenticatedSector = -1;
            return ErrorCodes.SUCCESS;
        }

        @Override
        public int reconnect(int handle) {
            if (handle != HANDLE) return ErrorCodes.ERROR_DISCONNECT;
            authenticatedSector = -1;
            return ErrorCodes.SUCCESS;
        }

        @Override
        public int[] getTechList(int handle) {
            return techs.clone();
        }

        @Override
        public boolean isNdef(int handle) {
            return false;
        }

        @Override
        public boolean isPresent(int handle) {
            return handle == HANDLE;
        }

        @Override
        public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
            if (handle != HANDLE) return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
            if (data == null || data.length < 2) return failure();
            int block = data[1] & 0xFF;
            if (block >= memory.length / BLOCK_SIZE) return failure();
            int sector = block / BLOCKS_PER_SECTOR;
            switch (data[0]) {
                case AUTH_KEY_A:
                case AUTH_KEY_B:
                    return authenticate(sector, data[0] == AUTH_KEY_A, data);
                case READ:
                    if (sector != authenticatedSector) return failure();
                    byte[] answer = Arrays.copyOfRange(memory, block * BLOCK_SIZE, (block + 1) * BLOCK_SIZE);
                    // A sector trailer never gives key A away.
                    if (block % BLOCKS_PER_SECTOR == BLOCKS_PER_SECTOR - 1) Arrays.fill(answer, 0, 6, (byte) 0);
                    return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer);
                default:
                    return failure();
            }
        }

        /** Command: 0x60|0x61, block, the last 4 UID bytes, the 6-byte key. */
        private TransceiveResult authenticate(int sector, boolean keyA, byte[] data) {
            authenticatedSector = -1;
            if (data.length != 12) return failure();
            if (!Arrays.equals(Arrays.copyOfRange(data, 2, 6), Arrays.copyOfRange(uid, uid.length - 4, uid.length))) {
                return failure();
            }
            int keyOffset = trailerOffset(sector) + (keyA ? 0 : 10);
            if (!Arrays.equals(Arrays.copyOfRange(data, 6, 12), Arrays.copyOfRange(memory, keyOffset, keyOffset + 6))) {
                return failure();
            }
            authenticatedSector = sector;
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[0]);
        }

        private static TransceiveResult failure() {
            return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
        }

        @Override
        public NdefMessage ndefRead(int handle) {
            return null;
        }

        @Override
        public int ndefWrite(int handle, NdefMessage msg) {
            return ErrorCodes.ERROR_NOT_SUPPORTED;
        }

        @Override
        public int ndefMakeReadOnly(int handle) {
            return ErrorCodes.ERROR_NOT_SUPPORTED;
        }

        @Override
        public boolean ndefIsWritable(int handle) {
            return false;
        }

        @Override
        public int formatNdef(int handle, byte[] key) {
            return ErrorCodes.ERROR_NOT_SUPPORTED;
        }

        @Override
        public Tag rediscover(int handle) {
            return null;
        }

        @Override
        public int setTimeout(int technology, int timeout) {
            return ErrorCodes.SUCCESS;
        }

        @Override
        public int getTimeout(int technology) {
            return 0;
        }

        @Override
        public void resetTimeouts() {
        }

        @Override
        public boolean canMakeReadOnly(int ndefType) {
            return false;
        }

        @Override
        public int getMaxTransceiveLength(int technology) {
            return 253;
        }

        @Override
        public boolean getExtendedLengthApdusSupported() {
            return false;
        }

        @Override
        public boolean isTagUpToDate(long cookie) {
            return cookie == this.cookie;
        }
    }
}
