/*
 * Mutable bundle of route options (congestion, avoidhightspeed, cost, hightspeed, multiple), a
 * mode number with its text, and an isChange flag. All fields are public and each also has a plain
 * getter and setter, so callers may change the event either way after it is posted.
 */
package com.pelledor.lunci.event;

public class NaviSettingEvent {

    public  boolean congestion;
    public boolean avoidhightspeed;
    public boolean cost;
    public boolean hightspeed;
    /**
     * multiple is not a constructor argument; it starts false and changes only through setMultiple
     * or a direct field write.
     */
    public boolean multiple = false;
    public int mode;
    public String modetext;
    public boolean isChange;
    /**
     * Copies each argument as given with no check, including any int for mode; the lowercase
     * ischange parameter fills isChange.
     */
    public NaviSettingEvent(boolean congestion,boolean avoidhightspeed,boolean cost,boolean hightspeed, int mode,String modetext,boolean ischange){
        this.congestion = congestion;
        this.avoidhightspeed = avoidhightspeed;
        this.cost = cost;
        this.hightspeed = hightspeed;
        this.mode = mode;
        this.modetext = modetext;
        this.isChange =ischange;
    }

    public boolean getChange(){
        return isChange;
    }
    public void setChange(boolean ischange){
        this.isChange = ischange;
    }
    public boolean getCongestion(){
        return congestion;
    }
    public void setCongestion(boolean flag){
          this.congestion = flag;
    }

    public boolean getAvoidhightspeed(){
        return avoidhightspeed;
    }
    public void setAvoidhightspeed(boolean flag){ this.avoidhightspeed = flag; }

    public boolean getCost(){
        return cost;
    }
    public void setCost(boolean flag){
        this.cost = flag;
    }
     public boolean getHightspeed(){
        return hightspeed;
    }
    public void setHightspeed(boolean flag){
        this.hightspeed = flag;
    }

    public boolean getMultiple(){
        return multiple;
    }
    public void setMultiple(boolean mul){
        this.multiple = mul;
    }
    public int getMode(){
        return  this.mode;
    }

    public void setMode(int mod){
        this.mode = mod;
    }

    public String getModetext(){
        return  this.modetext;
    }
    public void setModetext(String text){
        this.modetext = text;
    }

}
