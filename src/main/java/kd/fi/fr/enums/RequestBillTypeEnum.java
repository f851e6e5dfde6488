/*
 * Describes the request and provision bill types. Each pairs a localized name with a type code,
 * the entity it is stored under and the form used to display it. Codes are unique only within one
 * entity: "A" through "D" each appear under both ssc_tallyapplybill and fr_glreim_recbill. A type
 * is therefore identified by its code and entity together. Several types share a form, for example
 * SALARYREQUEST and INSURANCEREQUEST both use fr_salarypay_requestbill.
 */
package kd.fi.fr.enums;

import kd.bos.dataentity.utils.StringUtils;
import kd.fi.fr.utils.MultiLangEnumBridge;

public enum RequestBillTypeEnum {
    REIMPAYBILL(new MultiLangEnumBridge("总账付款报账单",
            "RequestBillTypeEnum_1", "fi-fr-common"), "reimpaybill", "fr_glreim_paybill", "fr_glreim_paybill"),
    SALARYREQUEST(new MultiLangEnumBridge("工资发放报账单",
            "RequestBillTypeEnum_2", "fi-fr-common"), "salaryrequest", "fr_glreim_paybill", "fr_salarypay_requestbill"),
    INSURANCEREQUEST(new MultiLangEnumBridge("五险一金缴纳报账单",
            "RequestBillTypeEnum_3", "fi-fr-common"), "insurancerequest", "fr_glreim_paybill", "fr_salarypay_requestbill"),
    TAXPAY(new MultiLangEnumBridge("税金缴纳报账单",
            "RequestBillTypeEnum_4", "fi-fr-common"), "taxpay", "fr_glreim_paybill", "fr_taxpay_requestbill"),
    APPLYBILL(new MultiLangEnumBridge("总账记账单",
            "RequestBillTypeEnum_5", "fi-fr-common"), "A", "ssc_tallyapplybill", "ssc_tallyapplybill"),
    SALARYPROVISION(new MultiLangEnumBridge("工资计提报账单",
            "RequestBillTypeEnum_6", "fi-fr-common"), "B", "ssc_tallyapplybill", "fr_salary_provision"),
    INSURANCEPROVISION(new MultiLangEnumBridge("五险一金计提报账单",
            "RequestBillTypeEnum_7", "fi-fr-common"), "C", "ssc_tallyapplybill", "fr_salary_provision"),
    TAXPROVISION(new MultiLangEnumBridge("税金计提报账单",
            "RequestBillTypeEnum_8", "fi-fr-common"), "D", "ssc_tallyapplybill", "fr_tax_provision"),
    NORMALRECEIPTBILL(new MultiLangEnumBridge("总账收款报账单",
            "RequestBillTypeEnum_9", "fi-fr-common"), "A", "fr_glreim_recbill", "fr_glreim_recbill"),
    SALARYSUBSTITUTERECEIPTBILL(new MultiLangEnumBridge("工资代垫收款报账单",
            "RequestBillTypeEnum_10", "fi-fr-common"), "B", "fr_glreim_recbill", "fr_salarysubstitute_bill"),
    FUNDSUBSTITUTERECEIPTBILL(new MultiLangEnumBridge("五险一金代垫收款报账单",
            "RequestBillTypeEnum_11", "fi-fr-common"), "C", "fr_glreim_recbill", "fr_salarysubstitute_bill");

    private MultiLangEnumBridge bridge;

    private String value;

    /**
     * Entity the bill is saved as. The same entity can hold several types, told apart only by
     * value.
     */
    private String entityId;

    /**
     * Form that shows this type. It can differ from entityId, as with taxpay, which is stored in
     * fr_glreim_paybill but shown in fr_taxpay_requestbill.
     */
    private String formId;

    RequestBillTypeEnum(MultiLangEnumBridge name, String value, String entityId, String formId) {
        this.value = value;
        this.bridge = name;
        this.entityId = entityId;
        this.formId = formId;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }

    public String getFormId() {
        return formId;
    }

    public String getEntityId() {
        return entityId;
    }

    /**
     * Both arguments must match, because the code alone is ambiguous. For example, ("B",
     * "fr_glreim_recbill") returns SALARYSUBSTITUTERECEIPTBILL and ("B", "ssc_tallyapplybill")
     * returns SALARYPROVISION. An unmatched pair returns null.
     */
    public static RequestBillTypeEnum getTypeByVal(String value, String entityId){
        for (RequestBillTypeEnum typeEnum : RequestBillTypeEnum.values()) {
            if (StringUtils.equals(typeEnum.getValue(), value)
                    && StringUtils.equals(typeEnum.getEntityId(), entityId)) {
                return typeEnum;
            }
        }
        return null;
    };

}
