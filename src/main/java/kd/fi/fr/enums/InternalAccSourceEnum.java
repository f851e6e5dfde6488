/*
 * Lists three possible sources for an internal account. Each pairs a localized name, loaded fresh
 * through the bridge on every getName call, with a stored code from "1" to "3".
 */
package kd.fi.fr.enums;

import kd.fi.fr.utils.MultiLangEnumBridge;

public enum  InternalAccSourceEnum {
    BANK_ACCOUNT(new MultiLangEnumBridge("银行账户基础资料",
            "InternalAccSourceEnum_1","fi-fr-common"), "1"),
    BANK_MESSAGE(new MultiLangEnumBridge("客商资料银行信息",
            "InternalAccSourceEnum_2","fi-fr-common"), "2"),
    SELF_SELECTION(new MultiLangEnumBridge("自行选择",
            "InternalAccSourceEnum_3","fi-fr-common"), "3");

    private MultiLangEnumBridge bridge;

    private String value;

    InternalAccSourceEnum(MultiLangEnumBridge bridge, String value) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }

}
