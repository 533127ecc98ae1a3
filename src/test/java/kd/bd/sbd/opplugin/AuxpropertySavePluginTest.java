/*
 * Tests the auxiliary property save plug-in through runOperation on an emptied store. Saving trims
 * numbers and localized names and fills in a default text length with its type description.
 * Numbers that clash after trimming are rejected both against stored rows and within the batch.
 */
package kd.bd.sbd.opplugin;

import static kd.bd.sbd.example.OperationHost.runOperation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.DataStore;

class AuxpropertySavePluginTest extends HostTestSupport {

	@Test
	void saveTrimsAndDefaultsTextLength() {
		DynamicObject color = row("bd_auxproperty", "number", " color ", "manuallyvaltype", "1");
		color.getLocaleString("name").setLocaleValue_zh_CN(" 颜色 ");
		color.getLocaleString("name").setLocaleValue_en(" Color");
		DynamicObject size = row("bd_auxproperty", "number", "size", "manuallyvaltype", "1", "datamaxlen", 20L);

		// Both rows pass, so what follows checks only what the save changed.
		assertEquals(List.of(), errors(runOperation(new AuxpropertySavePlugin(), "save", color, size)));

		DynamicObject storedColor = load(color);
		ILocaleString name = storedColor.getLocaleString("name");
		assertEquals("color", storedColor.getString("number"));
		assertEquals("颜色", name.getLocaleValue_zh_CN());
		assertEquals("Color", name.getLocaleValue_en());
		// zh_TW was never set and stays null, so trimming does not fill other locales.
		assertNull(name.getLocaleValue_zh_TW());
		// color had no datamaxlen and gets 255 along with a JSON type description. size had 20,
		// which is kept, and no description is written for it.
		assertEquals(255L, storedColor.getLong("datamaxlen"));
		assertEquals(Map.of("type", "varchar", "length", 255), JSON.parseObject(storedColor.getString("manuallydatatype")));
		assertEquals(20L, load(size).getLong("datamaxlen"));
		assertNull(load(size).getString("manuallydatatype"));
	}

	@Test
	void numberMustBeUnique() {
		DynamicObject color = stored("bd_auxproperty", "number", "color");
		DynamicObject again = row("bd_auxproperty", "number", " color ");
		DynamicObject twice = row("bd_auxproperty", "number", "size");
		DynamicObject twiceAgain = row("bd_auxproperty", "number", "size ");

		// color is the stored row saved again and passes because its id matches. again clashes
		// with stored color, and twiceAgain clashes with twice in the same batch.
		List<String> errors = errors(runOperation(new AuxpropertySavePlugin(), "save", color, again, twice, twiceAgain));

		assertEquals(List.of("编码“color”已存在，请修改。", "编码“size”已存在，请修改。"), errors);
		// Only color and twice remain in the table.
		assertEquals(2, DataStore.table("bd_auxproperty").size());
		assertEquals("size", load(twice).getString("number"));
	}
}
