/*
 * Maps numeric detection tip codes to the Chinese prompt text shown to the user during face
 * liveness detection.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.common;

public class Tips {

    /**
     * The switch is a plain lookup with no state. The order of cases does not matter, and any code
     * not listed falls to the default branch. Code 2020 asks the user to shake their head, while
     * 1026 asks them not to.
     */
    public static String getDescription(int tip) {
        switch (tip) {
            case 1001:
                // 检测开始
                return "人脸检测中";
            case 2000:
                //眨眼
                return "请缓慢眨眼";
            case 2010:
                // 张嘴
                return "请缓慢张嘴";
            case 2040:
                // 左转头
                return "向左缓慢转头";
            case 2030:
                // 右转头
                return "向右缓慢转头";
            case 2020:
                // 摇头
                return "请缓慢摇头";
            case 1008:
                // 低头
                return "请稍微低头";
            case 1009:
                // 抬头
                return "请稍微抬头";
            case 1010:
                // 太暗
                return "光线太暗,请调整";
            case 1011:
                // 太亮
                return "光线太亮,请调整";
            case 1017:
                // 多人脸
                return "请保持单人脸";
            case 1026:
                // 摇头
                return "请不要摇头";
            case 1012:
                // 模糊
                return "图像模糊,请调整";
            case 1013:
                // 远
                return "手机拿远一点";
            case 1014:
                // 近
                return "手机拿近一点";
            case 1024:
                // 眼睛遮挡
                return "请不要遮挡眼睛";
            case 1023:
                // 嘴遮挡
                return "请不要遮挡嘴巴";
            case 1025:
                // 全脸遮挡
                return "请不要遮挡脸部";
            case 1004:
                // 未正对摄像头
                return "请正对摄像头";
            // Codes 1004 through 1007 and 1016 all give the same face-the-camera prompt.
            case 1005:
                return "请正对摄像头";
            case 1006:
                return "请正对摄像头";
            case 1007:
                return "请正对摄像头";
            case 1016:
                return "请正对摄像头";
            // Any unlisted code returns an empty string instead of null, so callers can set it as
            // text without a null check.
            default:
                return "";
        }
    }

}
