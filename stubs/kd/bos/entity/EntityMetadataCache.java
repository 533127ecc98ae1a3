// Stand-in for the host platform: entity types built from the project's resource metadata.json.
// Each entity maps its fields to a kind: text, integer, long, decimal, boolean, date, locale,
// the name of the entity that a base data field references, or an object of an entry's fields.
// "@ctrlstrategy" gives the control strategy configured for the entity. Every type gets an id.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

public class EntityMetadataCache {
	private static final List<String> KINDS = Arrays.asList("text", "integer", "long", "decimal", "boolean", "date");
	private static JSONObject metadata;
	private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

	public static MainEntityType getDataEntityType(String name) {
		return TYPES.computeIfAbsent(name, key -> {
			JSONObject fields = metadata().getJSONObject(key);
			if (fields == null) {
				throw new IllegalArgumentException("no metadata for entity " + key);
			}
			return (MainEntityType) fill(new MainEntityType(key, fields.getString("@ctrlstrategy")), fields);
		});
	}

	private static synchronized JSONObject metadata() {
		if (metadata == null) {
			try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata.json")) {
				metadata = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return metadata;
	}

	private static DynamicObjectType fill(DynamicObjectType type, JSONObject fields) {
		type.getProperties().add(new DynamicProperty("id"));
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			String name = field.getKey();
			Object kind = field.getValue();
			if (name.startsWith("@")) {
				continue;
			} else if (kind instanceof JSONObject) {
				type.getProperties().add(new DynamicCollectionProperty(name, fill(new DynamicObjectType(name), (JSONObject) kind)));
			} else if ("locale".equals(kind)) {
				type.getProperties().add(new DynamicLocaleProperty(name));
			} else if (KINDS.contains(kind)) {
				type.getProperties().add(new DynamicProperty(name));
			} else {
				type.getProperties().add(new BasedataProp(name, (String) kind));
			}
		}
		return type;
	}
}
