/*
 * Static lookups over platform service helpers: a record's internal company read from cache, a
 * user's avatar path with a fallback image, an application parameter for an organisation, and
 * existence checks built from several queries. The check methods run their queries in a fixed
 * order and return false at the first failed condition, so later lookups run only when earlier
 * ones pass. checkBizTypeUsable reuses existsEnableBaseData and then checks the bill type, the
 * item-to-bill-type link and the organisation relations. No state is shared beyond two constants.
 */
package kd.fi.fr.utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * ERS 常用基础数据辅助类
 *
 */
public class BaseDataHelper {
    /**
     * Returned by getUserImage whenever the avatar service gives no path or a blank one for the
     * user.
     */
    private static final String PHOTOURL_DEFAULT = "/images/pc/emotion/default_person_82_82.png";
    /**
     * Application id passed to AppParam in getFrParam; together with the org id it selects which
     * parameter set is read.
     */
    private static final String APPID_FR = "0XINV40+SS9N";

    /**
     * 获取BASEDATA的内部公司
     *
     * @param basedata
     * @return
     */
    public static DynamicObject getInternalOrg(DynamicObject basedata) {
        if (basedata == null) {
            return null;
        }
        // The entity name comes from the passed object's own type, so any base data type with an
        // internal_company field works; the reload fetches just that field from cache because the
        // passed object may not carry it.
        String entity = basedata.getDataEntityType().getName();
        basedata = BusinessDataServiceHelper.loadSingleFromCache(basedata.getPkValue(), entity, "internal_company");
        // Null when no record with that primary key is found in the entity.
        if (basedata == null) {
            return null;
        }
        return basedata.getDynamicObject("internal_company");
    }

    /**
     * 获取用户的头像地址
     *
     * @param userId
     * @return
     */
    public static String getUserImage(Long userId) {
        // The service takes a list of ids, so the single id is wrapped and the answer is read back
        // from the returned map by the same key.
        final Map<Long, String> userAvatarPathMap = UserServiceHelper.getUserAvatarPath(Collections.singletonList(userId), true);
        final String imgURL = userAvatarPathMap.get(userId);
        // A missing map entry and a blank string both fall through to the default image.
        if (StringUtils.isNotBlank(imgURL)) {
            return imgURL;
        }
        return PHOTOURL_DEFAULT;
    }

    /**
     * 获取费控当前组织的参数
     *
     * @param paramName
     * @param orgId
     * @return
     */
    public static Object getFrParam(String paramName, long orgId) {
        // The org id is boxed into the AppParam, so the parameter read is scoped to both the
        // application and that organisation.
        AppParam param = new AppParam(APPID_FR, orgId);
        return SystemParamServiceHelper.loadAppParameterFromCache(param, paramName);
    }

    /**
     * 判断启用的基础资料数据是否存在
     *
     * @param entityName 实体标识
     * @param pkId       数据主键
     * @return
     */
    public static boolean existsEnableBaseData(String entityName, Object pkId) {
        QFilter idFilter = new QFilter("id", "=", pkId);
        // enable is compared with the char '1', and pkId is matched as given, so its type has to
        // suit the entity's id field.
        QFilter enableFilter = new QFilter("enable", "=", '1');
        QFilter[] filters = {idFilter, enableFilter};

        return QueryServiceHelper.exists(entityName, filters);
    }

    /**
     * 判断当前组织是否为启用的业务单元
     *
     * @param orgID       组织主键
     * @param orgFunction 业务单元编码
     * @return
     */
    public static boolean existsEnableOrgInFunc(Long orgID, String orgFunction) {
        QFilter idFilter = new QFilter("id", "=", orgID);
        QFilter orgFilter = new QFilter("org", "=", orgID);
        QFilter viewFilter = new QFilter("view.number", "=", orgFunction);
        QFilter ableFilter = new QFilter("enable", "=", '1');
        QFilter freezeFilter = new QFilter("isfreeze", "=", '0');

        // The org must first exist and be enabled in bos_org; only then must it also appear in
        // bos_org_structure under the given view number, enabled and not frozen. For example, an
        // enabled org that is frozen in that view gives false from the second query.
        if (!QueryServiceHelper.exists("bos_org", new QFilter[]{idFilter, ableFilter})) {
            return false;
        }

        return QueryServiceHelper.exists("bos_org_structure", new QFilter[]{orgFilter, viewFilter, ableFilter, freezeFilter});
    }

    /**
     * 判断业务事项是否可用
     *
     * @param bizBillEntityName 单据业务实体标识
     * @param orgId             组织主键
     * @param bizTypeId         业务事项id
     * @return boolean
     */
    public static boolean checkBizTypeUsable(String bizBillEntityName, Long orgId, Long bizTypeId) {
        // Checks run as: item enabled, bill type with this entity number enabled, item linked to
        // that bill type, then the org restriction; any failure returns false.
        if (!existsEnableBaseData("bd_businessitem", bizTypeId)) {
            return false;
        }
        QFilter nuFilter = new QFilter("number", "=", bizBillEntityName);
        QFilter ableFilter = new QFilter("enable", "=", '1');
        DynamicObject billType = BusinessDataServiceHelper.loadSingleFromCache("er_billtype", "id,number", new QFilter[]{nuFilter, ableFilter});
        if (billType == null) {
            return false;
        }

        QFilter bizTypeFilter = new QFilter("businessitem", "=", bizTypeId);
        // The bill type's primary key is turned into a long through its string form before
        // filtering.
        QFilter typeFilter = new QFilter("billtype", "=", Long.parseLong(billType.getPkValue()+""));
        if (!QueryServiceHelper.exists("bd_businessitembill", new QFilter[]{bizTypeFilter, typeFilter})) {
            return false;
        }

        // When the item has no department relation rows at all, it counts as usable for every org
        // and the org relations are never loaded.
        if (!QueryServiceHelper.exists("bd_busitemreldept", new QFilter[]{bizTypeFilter})) {
            return true;
        }

        // The related org list is extended with orgId itself, so a relation row naming that org
        // directly also matches; this relies on the returned list accepting add.
        final List<Long> allOrgs = OrgUnitServiceHelper.getAdminOrgRelation(Collections.singletonList(orgId), true);
        allOrgs.add(orgId);

        QFilter relOrgFilter = new QFilter("relorg", "in", allOrgs);
        return QueryServiceHelper.exists("bd_busitemreldept", new QFilter[]{bizTypeFilter, relOrgFilter});

    }
}
