/*
 * Contract for a key-value configuration store. It covers open and close, clearing and removal,
 * saving and reading a whole object by class, and typed setters and getters for booleans, numbers,
 * byte arrays and strings. Every typed accessor comes in both a String-key and an int-key form.
 * TAApplication.getConfig calls loadConfig only when isLoadConfig reports false.
 */
package com.selsaria.download;

public interface TAIConfig
{
    void open();
    void close();
    boolean isClosed();
    void clear();
    /**
     * The varargs form takes any number of field names. A call with a single String picks
     * remove(String key) below, because Java prefers a fixed-arity match over varargs.
     */
    void remove(String... fields);
    void remove(String key);
    
    void setConfig(Object clazz);
    <T> T getConfig(Class<T> clazz);
    
    void setBoolean(String key, Boolean value);
    /**
     * Getters take a default argument. Most of these defaults are boxed types, but getInt takes a
     * primitive int, so getInt is the only family where null cannot be passed.
     */
    boolean getBoolean(String key, Boolean defaultValue);
    void setBoolean(int key, Boolean value);
    boolean getBoolean(int key, Boolean defaultValue);
    
    void setShort(String key, short value);
    short getShort(String key, Short defaultValue);
    void setShort(int key, short value);
    short getShort(int key, Short defaultValue);
    
    void setInt(String key, int value);
    int getInt(String key, int defaultValue);
    void setInt(int key, int value);
    int getInt(int key, int defaultValue);
    
    void setLong(String key, long value);
    long getLong(String key, Long defaultValue);
    void setLong(int key, long value);
    long getLong(int key, Long defaultValue);
    
    void setFloat(String key, float value);
    float getFloat(String key,  Float defaultValue);
    void setFloat(int key, float value);
    float getFloat(int key,  Float defaultValue);
    
    void setDouble(String key, double value);
    double getDouble(String key, Double defaultValue);
    void setDouble(int key, double value);
    double getDouble(int key, Double defaultValue);
    
    void setByte(String key, byte[] value);
    byte[] getByte(String key, byte[] defaultValue);
    void setByte(int key, byte[] value);
    byte[] getByte(int key, byte[] defaultValue);
    
    void setString(String key, String value);
    String getString(String key, String defaultValue) ;
    void setString(int key, String value);
    String getString(int key, String defaultValue);
    
    /**
     * Returns a boxed Boolean. TAApplication negates it directly, so a null result would throw a
     * NullPointerException there.
     */
    Boolean isLoadConfig();
    void loadConfig();
}
