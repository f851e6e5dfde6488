/*
 * Maps payer kinds to localized display names and to entity keys such as bd_supplier, with a
 * reverse lookup by key. The names are loaded once, while the enum class initializes, so typeName
 * stays in the language that was active at that time.
 */
package kd.fi.fr.enums;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public enum PayerTypeEnum {
    SUPPLIER(getSUPPLIER(), "bd_supplier"),
    CUSTOMER(getCUSTOMER(), "bd_customer"),
    CASORG(getCASORG(),"bos_org"),
    PAYER(getPAYER(),"er_payeer"),
    OTHER(getOTHER(),"other");

    private String typeName;

    private String type;

    private static String getSUPPLIER() {
        return ResManager.loadKDString("供应商","PayerTypeEnum_0","fi-fr-common",new Object[0]);
    }

    private static String getCUSTOMER() {
        return ResManager.loadKDString("客户","PayerTypeEnum_1","fi-fr-common",new Object[0]);
    }

    private static String getCASORG() {
        return ResManager.loadKDString("内部公司","PayerTypeEnum_2","fi-fr-common",new Object[0]);
    }

    private static String getPAYER() {
        return ResManager.loadKDString("人员","PayerTypeEnum_3","fi-fr-common",new Object[0]);
    }

    private static String getOTHER() {
        return ResManager.loadKDString("其他","PayerTypeEnum_4","fi-fr-common",new Object[0]);
    }

    PayerTypeEnum(String name,String type) {
        this.typeName = name;
        this.type = type;
    }

    /**
     * Scans the constants in declaration order and returns the first whose entity key equals key.
     * An unknown key or a null key gives null, because equals(null) is false.
     */
    public static PayerTypeEnum getValue(String key){
        for(PayerTypeEnum type : PayerTypeEnum.values()){
            if(type.type.equals(key)){
                return type;
            }
        }
        return null;
    }

    public String getType(){
        return this.type;
    }

    public String getTypeName(){
        return this.typeName;
    }
}
