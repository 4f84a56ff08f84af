package com.priberio.decode.decode.constant;

/**
 * 码类型: how a decoded code is classified before it is sent (Product.codeModel).
 */
public enum CodeModel {

    NORMAL("0"),
    FAIL("1"),
    CODECOPY_ERROR("2"),
    SEARECH_DISCERN_ERROR("3"),
    DISCERN_SEARECH_ERROR("4");

    /**
     * Product.codeModel holds this text; name and value are the same.
     */
    public final String name;
    public final String value;

    CodeModel(String value) {
        this.name = value;
        this.value = value;
    }
}
