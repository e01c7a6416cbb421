/*
 * Stand-in server paths of the video player: the short videos under /video/ that the player downloads before it plays
 * (VideoPlayerView, DownLoadVideoTask), seeded as base64 under "videos" in seed.json.
 */
package standin.app;

import java.util.Base64;

class VideoPaths {
	VideoPaths(final AppServer s) {
		s.on("/video/*", p -> {
			String video = s.state.getJSONObject("videos").getString(p.get(AppServer.PATH));
			return video == null ? null : Base64.getDecoder().decode(video);
		});
	}
}
