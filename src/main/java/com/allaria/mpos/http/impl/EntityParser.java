/*
 * Converts JSON to entities and back with a Gson set to yyyyMMddHHmmss dates and an exclusion
 * strategy. That strategy skips fields marked OneToMany, ManyToOne or JsonField. As Gson inspects
 * them, JsonField fields are recorded in a static per-class cache. After an entity is built,
 * fromJson writes the raw JSON text of each cached field whose value is an object. An optional
 * adapter replaces Gson construction. Parse failures become ParserException, which tries to take
 * RETURNCODE and RETURNCON from the input.
 */
package com.allaria.mpos.http.impl;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.allaria.mpos.utils.JsonField;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.ManyToOne;
import net.tsz.afinal.annotation.sqlite.OneToMany;

public class EntityParser<T> {
	/**
	 * Static, so it is shared by every parser and every Gson it creates. A class gets an entry
	 * only after Gson has inspected that class's fields.
	 */
	public static Hashtable<Class,List<FieldAttributes>> jsonFieldsCache = new Hashtable<Class,List<FieldAttributes>>();
	public static Gson createGson() {
		return new GsonBuilder()
		.setDateFormat("yyyyMMddHHmmss")
		.setExclusionStrategies(new ExclusionStrategy(){
			@Override
			public boolean shouldSkipClass(Class<?> arg0) {
				return false;
			}

			@Override
			public boolean shouldSkipField(FieldAttributes fa) {
				
					Collection<Annotation> annos = fa.getAnnotations();
					// A field with no annotations is never skipped and never cached.
					if(annos.size() == 0) return false;
	
					if(fa.getAnnotation(JsonField.class) != null){
						Class<?> clazz = fa.getDeclaringClass();
						if(jsonFieldsCache.get(clazz) == null)
							jsonFieldsCache.put(clazz, new ArrayList<FieldAttributes>());
						// Each EntityParser builds its own Gson, which may inspect the same class
						// again; the contains check keeps the entry from being added twice.
						if(!jsonFieldsCache.get(clazz).contains(fa)){
							jsonFieldsCache.get(clazz).add(fa);
						}
					}
					
					// The strategy also applies when writing, so toJson leaves these fields out as
					// well.
					return  fa.getAnnotation(OneToMany.class) != null 
							|| fa.getAnnotation(ManyToOne.class) != null
							|| fa.getAnnotation(JsonField.class)!= null;
			}
			
		})
		.create();
	}

	public static interface IPaserAdapter<T>{
		public T initEntity(JsonElement jsonEle,Class<T> entityClass);
		public void afterEntityInit(JsonElement jsonEle,T entity);
	}

    public static class ParserException extends UserFriendlyException {
        
		private static final long serialVersionUID = -33875161931229949L;

		public ParserException(Throwable throwable) {
            super(throwable);
        }
    }

	Gson gson;
	IPaserAdapter<T> adapter;
	public EntityParser(){
		gson = createGson();
	}
	
	public EntityParser(IPaserAdapter<T> adapter){
		gson = createGson();
		this.adapter = adapter;
	}
	
	@SuppressWarnings("unchecked")
	public T fromJson(JsonElement jsonEle,Class<T> entityClass) throws ParserException{
		T entity;
		// With an adapter, Gson is not used: initEntity builds the entity, then afterEntityInit
		// runs. Exceptions from the adapter are not wrapped.
		if(adapter != null){
			entity = adapter.initEntity(jsonEle,entityClass);
			adapter.afterEntityInit(jsonEle,entity);
		}else{
			try{
			entity = gson.fromJson(jsonEle, entityClass);
			}catch(JsonSyntaxException ex){
				ParserException uex = new ParserException(ex);
        		// readFromJson replaces the error code and text when the input carries RETURNCODE
        		// and RETURNCON.
        		uex.readFromJson(jsonEle.toString());
        		throw uex;
			}catch(Exception ex){
	    		ParserException uex = new ParserException(ex);
    			// The default text stands only if readFromJson cannot find RETURNCON in the input.
    			uex.setErrorInfo("数据转换失败");
        		uex.readFromJson(jsonEle.toString());
        		throw uex;
	    	}
		}
		
		if(entity != null){
			JsonObject jsonObject = jsonEle.getAsJsonObject();
			if(jsonFieldsCache.get(entity.getClass())!=null)
			   for(FieldAttributes fa : jsonFieldsCache.get(entity.getClass())){
				  try {
					// Looks the field up on the entity's runtime class. For example,
					// {"extra":{"a":1}} with a JsonField field named extra sets it to the string
					// {"a":1}. A string or number value leaves the field untouched.
					if(jsonObject.has(fa.getName()) && jsonObject.get(fa.getName()) != null && jsonObject.get(fa.getName()).isJsonObject()){
						Field field = entity.getClass().getDeclaredField(fa.getName());
					    field.setAccessible(true);
						field.set(entity,jsonObject.get(fa.getName()).toString());
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		}
		return entity;
	}
	
	JsonParser jsonParser = new JsonParser();
	
	public T fromJson(String jsonStr,Class<T> entityClass) throws ParserException{
		try{
			JsonElement jsonElement = jsonParser.parse(jsonStr);
			return fromJson(jsonElement,entityClass);
		}catch(ParserException ex){
			throw ex;
		}catch(JsonSyntaxException ex){
    		ParserException uex = new ParserException(ex);
    		uex.readFromJson(jsonStr);
    		throw uex;
		}catch(Exception ex){
    		ParserException uex = new ParserException(ex);
    		uex.setErrorInfo("数据转换失败");
    		uex.readFromJson(jsonStr);
    		throw uex;
    	}
	}
	
	public List<T> listFromJson(JsonArray jsonArray,Class<T> entityClass) throws ParserException{
		List<T> entities = new ArrayList<T>();
		for(JsonElement element : jsonArray){
			// The first element that fails stops the whole list with that ParserException.
			T entity = fromJson(element,entityClass);
			entities.add(entity);
		}
		return entities;
	}
	
	public List<T> listFromJson(String jsonArrayStr,Class<T> entityClass) throws ParserException{
		JsonArray jsonArray;
		try{
			// Input that parses but is not an array makes getAsJsonArray throw, which the general
			// branch wraps with the default text.
			jsonArray = jsonParser.parse(jsonArrayStr).getAsJsonArray();
		}catch(JsonSyntaxException ex){
    		ParserException uex = new ParserException(ex);
    		uex.readFromJson(jsonArrayStr);
    		throw uex;
		}catch(Exception ex){
    		ParserException uex = new ParserException(ex);
    		uex.setErrorInfo("数据转换失败");
    		uex.readFromJson(jsonArrayStr);
    		throw uex;
    	}
		return listFromJson(jsonArray,entityClass);
	}
	
	public String toJson(T entity){
		return gson.toJson(entity);
	}
	
	
	public static void main(String[] args){
		
	}

}
