// Stand-in for the ZHConverter library: hands the simplified/traditional conversion on to opencc4j.
package com.spreada.utils.chinese;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public final class ZHConverter {
    public static final int TRADITIONAL = 0;
    public static final int SIMPLIFIED = 1;

    private ZHConverter() {
    }

    public static String convert(String text, int converterType) {
        if (text == null) {
            return null;
        }
        // Conversion runs through opencc4j's dictionaries, so some output can differ from what
        // ZHConverter's own tables give.
        return converterType == TRADITIONAL ? ZhConverterUtil.toTraditional(text) : ZhConverterUtil.toSimple(text);
    }
}
