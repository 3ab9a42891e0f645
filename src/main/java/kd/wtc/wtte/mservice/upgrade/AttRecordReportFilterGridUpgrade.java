/*
 * Runs once to rewrite the saved filter schemes of four attendance report forms in the sys
 * database. It first checks the deploy marker for sqlFileName. Inside a new transaction it reads
 * every scheme, parses its JSON, and queues schemes whose custom "con_org" filter is a list for
 * deletion. It queues all other parsed schemes for an update that replaces "commfilters" with an
 * empty filter-grid condition. The updates and deletes run after the read finishes, and any
 * failure rolls them back and is rethrown. The deploy marker is then written in a separate new
 * transaction whose failure is only logged.
 */
package kd.wtc.wtte.mservice.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.FilterGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.business.upgrade.WTCUpgradeService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 修正考勤报表历史过滤方案中的过滤条件
 */
public class AttRecordReportFilterGridUpgrade extends WTCUpgradeService {

    private static final Log LOG = LogFactory.getLog(AttRecordReportFilterGridUpgrade.class);

    /**
     * Only schemes saved for these four form ids are read, and each row yields its id and its JSON
     * body.
     */
    private static final String SELECT_SQL = "select fschemeid ,fscheme from T_BAS_FILTERSCHEME" +
        " where fformid in ( 'wtte_recordreport', 'wtte_recordsumreport', 'wtte_dailydetailslist' , 'wtte_attperiodtotallist') ;";

    private static final String UPDATE_SQL = "update T_BAS_FILTERSCHEME set fscheme = ? where fschemeid = ? ;";

    /**
     * Both the select and the writes go through the "sys" route, the database that holds
     * T_BAS_FILTERSCHEME.
     */
    private final DBRoute sysRoute = new DBRoute("sys");

    @Override
    public void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {
        // If the deploy check itself throws, the upgrade is skipped rather than run, so nothing is
        // changed on that call.
        try {
            if (this.isDeploy(sqlFileName)) {
                return;
            }
        } catch (Exception e) {
            // 判断是否已执行出现异常时直接返回
            return;
        }
        try (TXHandle required = TX.requiresNew()) {
            try {
                // 查询数据
                List<Object[]> paramsList = new ArrayList<>(16);
                List<String> deleteIds = new ArrayList<>(16);

                // The callback only collects work into paramsList and deleteIds, so the result set
                // is fully read before any row is updated or deleted.
                HRDBUtil.query(this.sysRoute, SELECT_SQL, new Object[0], resultSet -> {
                    while (resultSet.next()) {
                        String schemeJson = resultSet.getString("fscheme");
                        // Empty schemes and schemes without "custfilters" are neither updated nor
                        // deleted.
                        if (WTCStringUtils.isEmpty(schemeJson)) {
                            continue;
                        }
                        Map<String, Object> filterMap = (Map<String, Object>) SerializationUtils.fromJsonString(schemeJson, HashMap.class);
                        if (null == filterMap || null == filterMap.get("custfilters")) {
                            continue;
                        }
                        // "custfilters" holds a JSON string inside the outer JSON, so it is parsed
                        // a second time.
                        Map<String, Object> cusFilters = (HashMap<String, Object>) SerializationUtils.fromJsonString(
                            filterMap.get("custfilters").toString(), HashMap.class);
                        if (null != cusFilters.get("con_org")) {
                            Object conOrg = cusFilters.get("con_org");
                            // Only a list-valued con_org causes deletion. Any other non-null value
                            // falls through to the rewrite below.
                            if (conOrg instanceof ArrayList) {
                                deleteIds.add(resultSet.getString("fschemeid"));
                                continue;
                            }
                        }
                        // An empty FilterCondition is serialized, and "commfilters" is overwritten
                        // with a map holding only that grid while the other scheme keys are kept.
                        FilterGrid.FilterGridState filterGridAp = new FilterGrid.FilterGridState("filtergridap", new FilterCondition());

                        Map<Object, Object> comFilterMap = Maps.newHashMapWithExpectedSize(3);
                        comFilterMap.put("filtergridap", toJson(filterGridAp.getFilterCondition()));
                        filterMap.put("commfilters", comFilterMap);
                        String result = SerializationUtils.toJsonString(filterMap);
                        // The order of the array follows the placeholders in UPDATE_SQL: the new
                        // scheme JSON first, then the scheme id.
                        paramsList.add(new Object[]{result, resultSet.getString("fschemeid")});
                    }

                    return null;
                });

                // 更新数据
                if (WTCCollections.isNotEmpty(paramsList)) {
                    HRDBUtil.executeBatch(this.sysRoute, UPDATE_SQL, paramsList);
                }

                // 删除数据
                if (WTCCollections.isNotEmpty(deleteIds)) {
                    // One placeholder is built per id and the ids are bound as parameters.
                    // Example: three ids give "in ( ?,?,? )".
                    String idStr = deleteIds.stream().map(str -> "?").collect(Collectors.joining(","));
                    final String DELETE_SQL = "DELETE FROM T_BAS_FILTERSCHEME  where fschemeid in ( " + idStr + "  ) ;";
                    HRDBUtil.execute(this.sysRoute, DELETE_SQL, deleteIds.toArray());
                }
            } catch (Exception io) {
                // The rollback undoes both the batch update and the delete. Rethrowing stops the
                // method before the deploy marker is written, so a failed run is not recorded as
                // done.
                required.markRollback();
                String msg = "AttRecordReportFilterGridUpgrade_exception_" + sqlFileName;
                LOG.warn(msg, io);
                throw new KDBizException(io, new ErrorCode("AttRecordReportFilterGridUpgrade", msg));
            }
            // The marker gets its own transaction. If writing it fails, the failure is only
            // logged, and the completed rewrite is not recorded as deployed.
            try (TXHandle tx = TX.requiresNew()) {
                this.addDeploy(sqlFileName);
            } catch (Exception io) {
                LOG.warn("AttRecordReportFilterGridUpgrade_exception_", io);
            }
        }
    }

    /**
     * The serializer is given the entity types of both FilterCondition and SimpleFilterRow so that
     * a condition and its filter rows can be written to JSON.
     */
    private String toJson(FilterCondition cond) {
        List<IDataEntityType> dts = new ArrayList<>();
        dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
        dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
        DcJsonSerializer ser = new DcJsonSerializer(dts);
        return ser.serializeToString(cond, null);
    }
}
