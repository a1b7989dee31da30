package com.my.peiyine.ui.tools;

/**
 * 工具箱“拍照取字”的相机页：与 CameraActivity2 相同（拍照或选图后进入裁剪识别）。
 * 工具箱带来的 "outputFilePath"、"contentType"（"general"，通用文字）不改变它的流程。
 */
public class CameraActivity extends CameraActivity2 {
}
