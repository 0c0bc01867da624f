/*
 * Converts between XML message bodies and nested maps and lists of strings. ConvertToMap parses a
 * body and stores each child of the root in the message's data as a string, a list of strings or a
 * list of string maps, built by XmlToList, XmlToRecordSet and XmlToMap. ConvertToByte goes the
 * other way under a root named Message, tagging maps type="map" and lists type="list" so reading
 * can pick the matching shape. No state is kept between calls.
 */
package cn.com.cydanex.ss.message;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MessageConverterXML {
	
	/**
	 * Child names are ignored; each child adds its trimmed text, in document order.
	 */
	public ArrayList<Object> XmlToList(Element node)
	{
		ArrayList<Object> list = new ArrayList<Object>();
		
        Iterator<Element> i = node.elementIterator();

        while (i.hasNext()) 
        {
            Element element = i.next();
            
            list.add(element.getTextTrim());
        }
        
        return list;
	}
	
	/**
	 * Each child becomes one map of its own children's names to trimmed texts; the child's name
	 * and type attribute are not checked here.
	 */
	public ArrayList<Object> XmlToRecordSet(Element node)
	{
		ArrayList<Object> list = new ArrayList<Object>();
		
		Iterator<Element> p = node.elementIterator();

        while (p.hasNext()) 
        {
            Element element = p.next();
            
            HashMap<String, Object> map = new HashMap<String, Object>();
            Iterator<Element> pc = element.elementIterator();
            
            while (pc.hasNext())
            {
            	Element o = pc.next();
            	map.put(o.getName(), o.getTextTrim());
            }
            
            list.add(map);
        }
        
        return list;
	}
	
	/**
	 * A repeated child name overwrites the earlier value.
	 */
	public HashMap<String, Object> XmlToMap(Element node)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		Iterator<Element> p = node.elementIterator();
		while (p.hasNext())
		{
			Element element = p.next();
			map.put(element.getName(), element.getTextTrim());
		}
		
		return map;
	}
	
	public void ConvertToMap(Message message, byte[] data, String charset) throws IOException
	{
		try
		{
			// 禁止 DOCTYPE，防止外部实体注入
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Bytes are decoded with the given charset name first; an unknown name or malformed
			// XML reaches the catch below and leaves as an IOException.
			Document document = reader.read(new StringReader(new String(data, charset)));
			
			Element root = document.getRootElement();
			Iterator<Element> i = root.elementIterator();
			while (i.hasNext())
			{
				Element element = i.next();
				
				// An element with no child elements counts as text-only, so a list written with no
				// items reads back as an empty string, not an empty list.
				if (element.isTextOnly())
    			{
    				message.setParameter(element.getName(), element.getTextTrim());
    			}
				else if ("list".equalsIgnoreCase(element.attributeValue("type")))
    			{
					// The shape is chosen from the first child alone: if it carries type="map",
					// every child is read as a record.
					if (element.elements().size() > 0
							&& "map".equalsIgnoreCase(element.elements().get(0).attributeValue("type")))
					{
						ArrayList<Object> list = XmlToRecordSet(element);
						message.setParameter(element.getName(), list);
					}
					else
					{
						ArrayList<Object> list = XmlToList(element);
						message.setParameter(element.getName(), list);
					}
    			}
				else if ("map".equalsIgnoreCase(element.attributeValue("type")))
    			{
					HashMap<String, Object> map = XmlToMap(element);
					message.setParameter(element.getName(), map);
    			}
			}
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
	}
	
	public void DoList(Element element, List<Object> obj)
	{
		for (int i = 0; i < obj.size(); i++)
		{
			Object o = obj.get(i);
			
			element.addElement("value").addText((String)o);
		}
	}
	
	/**
	 * Each record becomes a child named like the list and tagged type="map"; a list "rows" of two
	 * maps yields two rows children with type="map", the tag the reader checks on the first item.
	 */
	public void DoRecordSet(Element element, List<Object> obj)
	{
		for (int i = 0; i < obj.size(); i++)
		{
			Iterator<Map.Entry<String, Object>> hit = ((Map)obj.get(i)).entrySet().iterator();
			
			Element field = element.addElement(element.getName());
			field.setAttributeValue("type", "map");
			
			Map.Entry<String, Object> o;
			while (hit.hasNext())
			{
				o = hit.next();
				field.addElement(o.getKey()).addText((String)o.getValue());
			}
		}
	}
	
	public void DoMap(Element element, Map<String, Object> obj)
	{
		Iterator<Map.Entry<String, Object>> hit = obj.entrySet().iterator();
		
		Map.Entry<String, Object> o;
		while (hit.hasNext())
		{
			o = hit.next();
			element.addElement(o.getKey()).addText((String)o.getValue());
		}
	}
	
	/**
	 * Values other than String, Map or List are left out, and entries inside maps and lists must
	 * be Strings for the casts to succeed.
	 */
	public byte[] ConvertToByte(Map<String, Object> data, Charset charset) throws UnsupportedEncodingException
	{
		Document document = DocumentHelper.createDocument();
		
		Element root = document.addElement("Message");
		
		for (String name : data.keySet())
		{
			if (data.get(name) instanceof String)
			{
				root.addElement(name).addText((String)data.get(name));
			}
			else if (data.get(name) instanceof Map)
			{
				Element node = root.addElement(name);
				node.setAttributeValue("type", "map");
				DoMap(node, (Map)data.get(name));
			}
			else if (data.get(name) instanceof List)
			{
				Element node = root.addElement(name);
				node.setAttributeValue("type", "list");
				// An empty list has no first item, so DoList writes it as an empty element.
				if (((List)data.get(name)).size() > 0
						&& ((List)data.get(name)).get(0) instanceof Map)
				{
					DoRecordSet(node, (List)data.get(name));
				}
				else
				{
					DoList(node, (List)data.get(name));
				}
			}
		}

		return document.asXML().getBytes(charset.name());
	}
}
