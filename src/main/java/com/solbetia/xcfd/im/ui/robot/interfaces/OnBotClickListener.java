/*
 * Callback used by robot message views to report a clicked entry as a TopicMsgEntity.
 */
package com.solbetia.xcfd.im.ui.robot.interfaces;

import com.solbetia.xcfd.im.model.TopicMsgEntity;

public interface OnBotClickListener {

    void onBotClick(TopicMsgEntity entity);
}
