/*
 * Enumerates kinds of shared content. Each constant supplies its numeric code and display label by
 * overriding the two abstract methods in its own body. The static lookups scan values() to turn a
 * code into a constant or a label.
 */
package net.quatenex.szxy.nx.android.enums;

public enum SharePieceEnum {

    UNKNOWN {
        @Override
        public String getNameValue() {
            return UNKNOWN_TAG;
        }

        @Override
        public int getValue() {
            return 0;
        }
    },
    WORD {
        @Override
        public String getNameValue() {
            return WORK_TAG;
        }

        @Override
        public int getValue() {
            return 1;
        }
    },
    PIC {
        @Override
        public String getNameValue() {
            return PIC_TAG;
        }

        @Override
        public int getValue() {
            return 2;
        }
    },
    VOICE {
        @Override
        public String getNameValue() {
            return VOICE_TAG;
        }

        @Override
        public int getValue() {
            return 3;
        }
    },
    VIDEO {
        @Override
        public String getNameValue() {
            return VIDEO_TAG;
        }

        @Override
        public int getValue() {
            return 4;
        }
    },
    LINK {
        @Override
        public String getNameValue() {
            return LINK_TAG;
        }

        @Override
        public int getValue() {
            return 5;
        }
    };

    /**
     * Uses a linear search, and an unmatched code returns null. For example, get(9) is null while
     * get(0) is UNKNOWN, so callers must check for null.
     */
    public static SharePieceEnum get(int value) {
        for (SharePieceEnum sharePieceEnum : SharePieceEnum.values()) {
            if (sharePieceEnum.getValue() == value) {
                return sharePieceEnum;
            }
        }
        return null;
    }
    
    /**
     * Unlike get, an unmatched code yields an empty string rather than null or the UNKNOWN label.
     * For example, getNameValue(3) gives the VOICE label and getNameValue(9) gives "".
     */
    public static String getNameValue(int value) {
        for (SharePieceEnum sharePieceEnum : SharePieceEnum.values()) {
            if (sharePieceEnum.getValue() == value) {
                return sharePieceEnum.getNameValue();
            }
        }
        return "";
    }

    abstract public String getNameValue();

    abstract public int getValue();

    /**
     * These are read only inside the constants' methods, which run after class initialization.
     * They are also compile-time constants, so declaring them after the constants is fine.
     */
    private static final String WORK_TAG = "文字";
    private static final String UNKNOWN_TAG = "未知";
    private static final String PIC_TAG = "图片";
    private static final String VOICE_TAG = "语音";
    private static final String VIDEO_TAG = "视频";
    private static final String LINK_TAG = "链接";
}
