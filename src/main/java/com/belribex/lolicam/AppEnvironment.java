package com.belribex.lolicam;

/**
 * 应用环境配置，默认为在线环境。
 */
public class AppEnvironment {

  /**
   * 环境类型枚举。
   */
  public enum Mode {
    ONLINE,   // 在线环境
    SANDBOX   // 沙箱环境
  }

  // 默认为在线环境
  public static Mode mode = Mode.ONLINE;

  /**
   * 判断当前是否为沙箱环境。
   *
   * @return true-沙箱环境，false-在线环境
   */
  public static boolean isSandbox() {
    return mode == Mode.SANDBOX;
  }
}
