package com.qualetia.portallogin.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.DoubleConverter;
import com.thoughtworks.xstream.converters.basic.FloatConverter;
import com.thoughtworks.xstream.converters.basic.IntConverter;
import com.thoughtworks.xstream.converters.basic.LongConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

public class XmlParser {

    public static <T> T parse(Class<T> cls, InputStream is) {
        T bean = null;

        XStream xstream = new XStream(new DomDriver("UTF-8"));
        xstream.ignoreUnknownElements();
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[]{String.class});
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypeHierarchy(Map.class);
        xstream.allowTypeHierarchy(cls);
        xstream.allowTypesByWildcard(new String[]{packagePattern(cls)});
        xstream.registerConverter(new LenientIntConverter());
        xstream.registerConverter(new LenientLongConverter());
        xstream.registerConverter(new LenientFloatConverter());
        xstream.registerConverter(new LenientDoubleConverter());
        xstream.processAnnotations(cls);
        try {
            bean = (T) xstream.fromXML(is);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bean;
    }

    private static String packagePattern(Class<?> cls) {
        String name = cls.getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? name + "$**" : name.substring(0, index) + ".**";
    }

    // Numeric converters that fall back to zero when a value cannot be parsed
    private static class LenientIntConverter extends IntConverter {
        @Override
        public Object fromString(String str) {
            int value = 0;
            try {
                value = (Integer) super.fromString(str);
            } catch (Exception e) {
            }
            return value;
        }

        @Override
        public String toString(Object obj) {
            return super.toString(obj);
        }
    }

    private static class LenientLongConverter extends LongConverter {

        @Override
        public Object fromString(String str) {
            long value = 0;
            try {
                value = (Long) super.fromString(str);
            } catch (Exception e) {
            }
            return value;
        }

        @Override
        public String toString(Object obj) {
            return super.toString(obj);
        }
    }

    private static class LenientFloatConverter extends FloatConverter {

        @Override
        public Object fromString(String str) {
            float value = 0;
            try {
                value = (Float) super.fromString(str);
            } catch (Exception e) {
            }
            return value;
        }

        @Override
        public String toString(Object obj) {
            return super.toString(obj);
        }
    }

    private static class LenientDoubleConverter extends DoubleConverter {

        @Override
        public Object fromString(String str) {
            double value = 0;
            try {
                value = (Double) super.fromString(str);
            } catch (Exception e) {
            }
            return value;
        }

        @Override
        public String toString(Object obj) {
            return super.toString(obj);
        }
    }
}
