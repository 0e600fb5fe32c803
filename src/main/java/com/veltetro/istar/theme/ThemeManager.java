/*
 * Holds per-theme settings and builds a fallback amusing layout. configMap maps a theme key to a
 * map whose "name" and "color" entries getName and getColor read, each falling back when the theme
 * or the entry is absent. buildDefaultAmusing assembles a fixed JSON text and parses it with the
 * same AmusingViewModel parser that ServerConfig uses for server and cached data.
 */
package com.veltetro.istar.theme;

import android.content.Context;
import android.graphics.Color;

import com.veltetro.istar.R;
import com.veltetro.istar.model.AmusingViewModel;
import com.veltetro.istar.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class ThemeManager {
    
    private static ThemeManager instance;
    
    // 主题
    public Map<String, Map> configMap;
    
    public static ThemeManager getInstance() {
        if ((null == instance)
                || !(instance instanceof ThemeManager)) {
            
            instance = new ThemeManager();
        }
        return instance;
    }
    
    public ThemeManager() {
        configMap = new HashMap<String, Map>();
    }
    
    public String getName(String theme){
    	if (configMap.containsKey(theme)) {
			Map m = configMap.get(theme);
			if (m.containsKey("name")) {
				return (String)m.get("name");
			}
		}
    	
    	return "";
    }
    
    /**
     * A missing or empty color gives the weather_00 resource; a non-empty string that
     * Color.parseColor does not recognise throws IllegalArgumentException.
     */
    public int getColor(Context context,String theme){
    	if (configMap.containsKey(theme)) {
			Map m = configMap.get(theme);
			if (m.containsKey("color") && !"".equals(m.get("color")) ) {
				return Color.parseColor((String)m.get("color"));
			}
		}
    	return context.getResources().getColor(R.color.weather_00);	
    }
    
    public AmusingViewModel buildDefaultAmusing(){
    	StringBuilder builder = new StringBuilder();
    	
    	// Rows sit in lineLst: the first row holds two tiles and the other three hold one each.
    	// Every tile carries title, bg, type, url and hiddenTitle.
    	builder.append("{\"lineLst\":[");
		
		//1
    	builder.append("{\"mode\":\" 2\" ,\"lst\":[{\"title\":\"新闻速览\", \"bg\":\"ic_news_def\", \"type\":\"normal\", \"url\":\"http://service.example/plugins/news/front\", \"hiddenTitle\":\"false\"}, {\"title\":\"娱乐大厅\", \"bg\":\"ic_game_def\", \"type\":\"normal\", \"url\":\"http://service.example/plugins/game/front\", \"hiddenTitle\":\"false\"}]}");
		
    	//2
    	builder.append(",{\"mode\":\" 1\" ,\"lst\":[{\"title\":\"空气质量\", \"bg\":\"ic_aqi_def\", \"type\":\"aqi\", \"url\":\"http://service.example/weather/air\", \"hiddenTitle\":\"false\"}]}");
		
    	//3
    	builder.append(",{\"mode\":\" 1\" ,\"lst\":[{\"title\":\"直播\", \"bg\":\"ic_direct_def\", \"type\":\"normal\", \"url\":\"http://service.example/plugins/video/front\", \"hiddenTitle\":\"false\"}]}");
		
    	//4
    	builder.append(",{\"mode\":\" 1\" ,\"lst\":[{\"title\":\"彩票信息\", \"bg\":\"ic_ticket_def\", \"type\":\"ticket\", \"url\":\"http://service.example/plugins/lottery/front\", \"hiddenTitle\":\"false\"}]}");
		
		//end 
    	builder.append("]}");

		Logger.debug("IStarConfig", " objectMapper---> json str =" + builder.toString());
		
		return AmusingViewModel.parser(builder.toString());
    }
    
    
    
}
