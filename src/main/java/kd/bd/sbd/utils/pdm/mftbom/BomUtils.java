/*
 * Keeps two per-thread maps: one holds the control strategy for each entity key, and the other
 * holds a create-org filter for each entity, org and strategy. Repeated lookups in one run
 * therefore hit a map instead of metadata. Entries live until the matching remove method is called
 * on the same thread.
 */
package kd.bd.sbd.utils.pdm.mftbom;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * BOM工具：控制策略与组织过滤条件按线程缓存
 */
public class BomUtils {

	private static final ThreadLocal<Map<String, String>> BOM_CTRL_STRATEGY_CACHE = ThreadLocal.withInitial(HashMap::new);

	private static final ThreadLocal<Map<String, QFilter>> BOM_ORG_FILTER_CACHE = ThreadLocal.withInitial(HashMap::new);

	/**
	 * 获取实体配置的控制策略
	 */
	public static String getBomCtrlStrategyCache(String entityKey) {
		// Metadata is loaded once per key on each thread. If getCtrlStrategy returns null,
		// computeIfAbsent stores nothing, so that key is looked up again next time.
		return BOM_CTRL_STRATEGY_CACHE.get().computeIfAbsent(entityKey,
				key -> EntityMetadataCache.getDataEntityType(key).getCtrlStrategy());
	}

	/**
	 * 获取查重的组织过滤条件：共享的控制策略（5、7）不按组织过滤
	 */
	public static QFilter getBomOrgFilterCache(DynamicObject createOrg, String entityKey, String ctrlStrategy) {
		// For example, entity pdm_mftbom, org 100 and strategy 5 give the key pdm_mftbom_100_5.
		String cacheKey = entityKey + "_" + createOrg.getLong("id") + "_" + ctrlStrategy;
		Map<String, QFilter> cache = BOM_ORG_FILTER_CACHE.get();
		// containsKey is used instead of computeIfAbsent because null is a real cached answer for
		// shared strategies, and computeIfAbsent would not keep it.
		if (!cache.containsKey(cacheKey)) {
			boolean isShare = "5".equals(ctrlStrategy) || "7".equals(ctrlStrategy);
			cache.put(cacheKey, isShare ? null : new QFilter("createorg", "=", createOrg.getLong("id")));
		}
		return cache.get(cacheKey);
	}

	public static void removeBomOrgFilterCeche() {
		BOM_ORG_FILTER_CACHE.remove();
	}

	public static void removeBomCtrlStrategyCeche() {
		BOM_CTRL_STRATEGY_CACHE.remove();
	}
}
