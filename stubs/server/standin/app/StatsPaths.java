/*
 * Stand-in server path of the behaviour statistics (com.chinamobile.andedu.EDUPExpressService): each post's form field
 * operArray, a JSON array of events, is kept as one batch.
 */
package standin.app;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class StatsPaths {

	/** The batches posted so far, in order, for a test to read. */
	public static List<JSONArray> batches(AppServer s) {
		synchronized (s) {
			List<JSONArray> out = new ArrayList<JSONArray>();
			JSONArray all = s.state.getJSONArray("statsBatches");
			for (int i = 0; all != null && i < all.size(); i++) {
				out.add(all.getJSONArray(i));
			}
			return out;
		}
	}

	StatsPaths(final AppServer s) {
		s.on("/statistic/log/userBehaviorBatch", p -> {
			JSONArray batch = JSON.parseArray(p.get("operArray"));
			if (batch == null) {
				return AppServer.fail("operArray missing");
			}
			if (!s.state.containsKey("statsBatches")) {
				s.state.put("statsBatches", new JSONArray());
			}
			s.state.getJSONArray("statsBatches").add(batch);
			return AppServer.ok();
		});
	}
}
