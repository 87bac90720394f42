package me.gall.verdandi;

import com.a.a.bj.o;
import com.a.a.bj.p;

import java.io.InputStream;

/**
 * Image helpers over the o and p types. Every draw method takes its target o as an argument rather
 * than holding one.
 */
public interface IGraphics {
	
	/**
	 * Values for the direction argument of drawMirrorImage: VERTICAL is 0 and HORIZONTAL is 1. No
	 * other direction has a constant here.
	 */
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;
    
	/**
	 * 绘制可滤除颜色的图片
	 * int color：需要滤除的颜色
	 */
	public void drawFilterImage(o g, p image, int x, int y, int color, int left);
    /**
     * 绘制一张透明度变化的图片
     * int left：透明度
     */
    public void drawTransparentImage (o g, p image, int x, int y, int left);
    
    /**
     * 获取URL 图片
     */
    public p getImageFromUrl(String url);
    
    /**
     * 回收 图片
     */
    public void recycle(p image);

    
    public p createMutableAlphaImage(int width, int height, int alpha);
    
    public p createSampleImage(InputStream inputStream, int sampleSize);
    
    /**
     * 图片镜像
     * int direction:镜像的方向 HORIZONTAL (水平镜像) VERTICAL (垂直镜像) 
     */
    public void drawMirrorImage(o g, p image, int x, int y, int direction);
    
    /**
     * 将彩色图片绘成灰色图片
     */
    public void drawGrayscaleImage(o g, p image, int x, int y);
    
    /**
     * 根据设定宽度绘制图片
     */
    public void drawZoomImage(o g, p image, int x, int y, int width, int fromX, boolean isFlag);
    
    public p createMutableTransparentImage(int width, int height);
    
}
