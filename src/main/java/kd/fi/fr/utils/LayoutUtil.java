/*
 * Resolves a display name for a request bill layout from its bill type and form id.
 */
package kd.fi.fr.utils;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.fi.fr.enums.RequestBillTypeEnum;

public class LayoutUtil implements Serializable {
	private static final long serialVersionUID = 5429444287888224820L;

	public static String getLayoutName(String requestBillType,String formId) {
		// An empty string is returned when either input is empty, when no enum value matches the
		// pair, or when the default case finds no metadata.
		String layoutName = "";
		if (StringUtils.isNotEmpty(requestBillType) && StringUtils.isNotEmpty(formId)) {
			RequestBillTypeEnum typeByVal = RequestBillTypeEnum.getTypeByVal(requestBillType, formId);
			if (null != typeByVal) {
				// Paired cases share one label; for example, SALARYREQUEST and INSURANCEREQUEST
				// both yield the same localized name.
				switch (typeByVal) {
					case SALARYREQUEST:
					case INSURANCEREQUEST:{
						layoutName = ResManager.loadKDString("薪酬发放报账单", "LayoutUtil_2", "fi-fr-common");
						break;
					}
					case TAXPAY: {
						layoutName = ResManager.loadKDString("税金缴纳报账单", "LayoutUtil_3", "fi-fr-common");
						break;
					}
					case SALARYSUBSTITUTERECEIPTBILL:
					case FUNDSUBSTITUTERECEIPTBILL:{
						layoutName = ResManager.loadKDString("薪酬代垫收款报账单", "LayoutUtil_5", "fi-fr-common");
						break;
					}
					case SALARYPROVISION:
					case INSURANCEPROVISION: {
						layoutName = ResManager.loadKDString("薪酬计提报账单", "LayoutUtil_7", "fi-fr-common");
						break;
					}
					case TAXPROVISION: {
						layoutName = ResManager.loadKDString("税金计提报账单", "LayoutUtil_8", "fi-fr-common");
						break;
					}
					default:{
						// Types without a fixed label fall back to the display name of formId's
						// entity type, converted with toString.
						MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(formId);
						if(null != dataEntityType) {
							layoutName = dataEntityType.getDisplayName().toString();
						}
					}
				}
			}
		}
		return layoutName;
	}

}
