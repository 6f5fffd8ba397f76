package app.base;

/**
 * 基类
 */
public class BaseHolder {

}
