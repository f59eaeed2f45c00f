package app.reader.listener;

/**
 * 滚动管理类
 *
 */
public interface ScrollCallback{
}
