package me.gall.verdandi;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.io.InputStream;

/**
 * Image helpers over the Graphics and Image types. Every draw method takes its target Graphics as an argument rather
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
	public void drawFilterImage(Graphics g, Image image, int x, int y, int color, int left);
    /**
     * 绘制一张透明度变化的图片
     * int left：透明度
     */
    public void drawTransparentImage (Graphics g, Image image, int x, int y, int left);
    
    /**
     * 获取URL 图片
     */
    public Image getImageFromUrl(String url);
    
    /**
     * 回收 图片
     */
    public void recycle(Image image);

    
    public Image createMutableAlphaImage(int width, int height, int alpha);
    
    public Image createSampleImage(InputStream inputStream, int sampleSize);
    
    /**
     * 图片镜像
     * int direction:镜像的方向 HORIZONTAL (水平镜像) VERTICAL (垂直镜像) 
     */
    public void drawMirrorImage(Graphics g, Image image, int x, int y, int direction);
    
    /**
     * 将彩色图片绘成灰色图片
     */
    public void drawGrayscaleImage(Graphics g, Image image, int x, int y);
    
    /**
     * 根据设定宽度绘制图片
     */
    public void drawZoomImage(Graphics g, Image image, int x, int y, int width, int fromX, boolean isFlag);
    
    public Image createMutableTransparentImage(int width, int height);
    
}
