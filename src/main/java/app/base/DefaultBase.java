package app.base;

/**
 * 默认基类
 */
public final class DefaultBase extends BaseHolder {

}
