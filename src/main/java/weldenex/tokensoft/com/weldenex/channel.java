/*
 * Serializable holder for one channel's name, logo URL, streaming URL and short and long
 * descriptions, filled through setters and read back through matching getters. Implementing
 * Serializable lets a whole channel travel as a single Intent or Bundle extra. Each field stays
 * null until its setter is called, and the setters store values as given.
 */
package weldenex.tokensoft.com.weldenex;

import java.io.Serializable;

public class channel implements Serializable {

    private String channel_name,channel_logo,channel_streaming_url,channel_short_description,channel_long_description;
    public void setChannel_name(String title){
        this.channel_name=title;
    }
    public String getChannel_name(){
        return channel_name;
    }
    public void setChannel_logo(String url){
        this.channel_logo=url;
    }
    public String getChannel_logo(){
        return channel_logo;
    }
    public void setChannel_long_description(String description){
        this.channel_long_description=description;
    }
    public String getChannel_long_description(){
        return channel_long_description;
    }
    public void setChannel_streaming_url(String streaming_url){
        this.channel_streaming_url=streaming_url;
    }
    public String getChannel_streaming_url(){
        return channel_streaming_url;
    }
    public void setChannel_short_description(String channel_sd){
        this.channel_short_description=channel_sd;
    }
    public String getChannel_short_description(){
        return this.channel_short_description;
    }

}
