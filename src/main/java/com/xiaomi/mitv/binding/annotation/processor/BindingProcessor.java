package com.xiaomi.mitv.binding.annotation.processor;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;

@SupportedSourceVersion(SourceVersion.RELEASE_7)
public final class BindingProcessor extends AbstractProcessor {
    private Messager messager;

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        Set<String> annotations = new LinkedHashSet<String>();
        annotations.add(Binding.class.getCanonicalName());
        annotations.add(Model.class.getCanonicalName());
        return annotations;
    }

    /**
     * Must run before process, which relies on messager being set.
     */
    @Override
    public synchronized void init(ProcessingEnvironment environment) {
        super.init(environment);
        messager = environment.getMessager();
    }

    /**
     * Returns false in every case. Because checking stops at the first failing element, later
     * errors appear only once that one is fixed.
     */
    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment environment) {

        for (Element element : environment.getElementsAnnotatedWith(Binding.class)) {
            // Bound fields must be writable, so final fields are rejected.
            if(element.getModifiers().contains(Modifier.FINAL)){
                messager.printMessage(Diagnostic.Kind.ERROR,String.format("field %s  is final,You can't annotated final field with @%s", element.getSimpleName(), Binding.class.getSimpleName()));
                return false;
            }


            // For a field this is the declaring class, for a parameter the class declaring its
            // method, and that class must carry @Model.
            Element clazz = element.getKind() == ElementKind.PARAMETER ? element.getEnclosingElement().getEnclosingElement() : element.getEnclosingElement();

            if (clazz.getAnnotation(Model.class) == null) {
                messager.printMessage(Diagnostic.Kind.ERROR, String.format(" The class %s contains field %s annotated with @%s should be annotated with @%s", clazz.getSimpleName(), element.getSimpleName(), Binding.class.getSimpleName(), Model.class.getSimpleName()));
                return false;
            }


            TypeMirror field = element.asType();
            TypeKind typeKind = field.getKind();
            boolean valid = false;
            // Allowed types are String or a @Model class, boolean, int, long, double or float, and
            // one-level arrays of any of these. Nested arrays fail because their component is
            // itself an array.
            switch (typeKind){
                case DECLARED:
                    // Other declared types fail, including boxed types such as Integer and
                    // collections.
                    valid = isString(field) || isModelClass(field);
                    break;
                case ARRAY:
                    boolean flag = false;
                    if(field instanceof ArrayType){
                        TypeMirror componentType = ((ArrayType) field).getComponentType();
                        flag = isPrimitive(componentType) || isString(componentType) || isModelClass(componentType);
                    }
                    valid = flag;
                    break;

                default:
                    valid = isPrimitive(field);
            }

            if(!valid){
                messager.printMessage(Diagnostic.Kind.ERROR, String.format(" field %s can not be annotated with @%s , only classes annotated with @%s ,String ,boolean,int,long,double ,float,or these types' array can be annotated with @%s", element.getSimpleName(),Binding.class.getSimpleName(),Model.class.getSimpleName(),Binding.class.getSimpleName()));
                return false;
            }


        }


        for(Element e:environment.getElementsAnnotatedWith(Model.class)){
            // Interfaces, enums and annotation types have other kinds, so they are rejected.
            if(e.getKind() != ElementKind.CLASS){
                messager.printMessage(Diagnostic.Kind.ERROR,String.format("Only classes can be annotated with @%s",Model.class.getSimpleName()));
                return false;
            }

            if(!e.getModifiers().contains(Modifier.PUBLIC)){
                messager.printMessage(Diagnostic.Kind.ERROR,String.format("The class %s is not public.",e.getSimpleName()));
                return false;
            }


            if(e.getModifiers().contains(Modifier.ABSTRACT)){
                messager.printMessage(Diagnostic.Kind.ERROR,String.format("The class %s is abstract. You can't annotate abstract classes with @%s",e.getSimpleName(),Model.class.getSimpleName()));
                return false;
            }

            // A class with no declared constructor gets an implicit public no-arg constructor.
            // javac lists it among the enclosed elements, so such a class passes.
            boolean hasDefaultContructor = false;
            List<? extends Element> members = e.getEnclosedElements();
            for(Element member:members){
                if(member.getKind() == ElementKind.CONSTRUCTOR){
                    ExecutableElement constructor = (ExecutableElement) member;
                    // Needs both zero parameters and public access. A private or protected no-arg
                    // constructor does not count.
                    if(constructor.getParameters().size() == 0 && constructor.getModifiers().contains(Modifier.PUBLIC)){
                        hasDefaultContructor = true;
                        break;
                    }
                }
            }

            if(!hasDefaultContructor){
                messager.printMessage(Diagnostic.Kind.ERROR,String.format("The class %s with @%s must provide an public empty default constructor",e.getSimpleName(),Model.class.getSimpleName()));
                return false;
            }
        }


        return false;
    }



    /**
     * Same rule as the switch in process. Keep the two in step.
     */
    private static boolean isSupportedType(TypeMirror field){
        TypeKind typeKind = field.getKind();
        boolean valid = false;
        switch (typeKind){
            case DECLARED:
                valid = isString(field) || isModelClass(field);
                break;
            case ARRAY:
                boolean flag = false;
                if(field instanceof ArrayType){
                    TypeMirror componentType = ((ArrayType) field).getComponentType();
                    flag = isPrimitive(componentType) || isString(componentType) || isModelClass(componentType);
                }
                valid = flag;
                break;

            default:
                valid = isPrimitive(field);
        }

        return valid;
    }


    private static boolean isSupportedArray(TypeMirror field){
        boolean flag = false;
        if(field instanceof ArrayType){
            TypeMirror componentType = ((ArrayType) field).getComponentType();
            flag = isPrimitive(componentType) || isString(componentType) || isModelClass(componentType);
        }

        return flag;
    }


    /**
     * Only these five kinds pass. byte, short and char are rejected.
     */
    private static boolean isPrimitive(TypeMirror field){
        TypeKind typeKind = field.getKind();
        boolean ret = false;
        switch (typeKind){
            case BOOLEAN:
            case INT:
            case LONG:
            case DOUBLE:
            case FLOAT:
                ret = true;
                break;
        }
        return ret;
    }

    private static boolean isString(TypeMirror typeMirror) {
        // Compares the type's text, so only java.lang.String matches.
        return typeMirror.toString().equals(String.class.getCanonicalName());
    }

    private static boolean isModelClass(TypeMirror typeMirror) {
        boolean flag = false;
        // Primitives and arrays are not DeclaredType, so they return false here.
        if (typeMirror instanceof DeclaredType) {
            DeclaredType declaredType = (DeclaredType) typeMirror;
            Model model = declaredType.asElement().getAnnotation(Model.class);
            flag = (model != null);
        }

        return flag;
    }
}
