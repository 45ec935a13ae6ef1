package com.telrarel.vietplaytv.recommendations

import android.content.Context
import com.telrarel.vietplaytv.model.Channel

/** Publishes the playlist as the app's preview channel on the TV home screen. */
fun publishRecommendations(context: Context, channels: List<Channel>) {
    HomeTvRecommendations.INSTANCE.sync(context, channels)
}
