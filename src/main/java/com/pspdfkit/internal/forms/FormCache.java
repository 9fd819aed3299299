package com.pspdfkit.internal.forms;

import android.util.SparseArray;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.FormField;
import com.pspdfkit.internal.jni.NativeFormField;
import com.pspdfkit.internal.jni.NativeFormManager;
import com.pspdfkit.internal.jni.NativeTabOrder;
import com.pspdfkit.internal.model.InternalPdfDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache for form fields and form elements for all providers.
 *
 * The cache serves as means of persisting a mapping between {@link NativeFormField} / {@link WidgetAnnotation} and their
 * Java peers {@link FormField} / {@link FormElement}. For each provider there is a map of form fields and a map which maps object numbers
 * to form elements.
 *
 * The FormCache does caching by form fields in a {@code List<Map<String, FormField>>} <i>formFieldsCache</i>
 * and caching by object numbers in a {@code List<SparseArray<FormElement>>} <i>formElementsCache</i>.
 */
public final class FormCache {

    /** InternalFormProvider used to create form fields. */
    @NonNull
    private final InternalFormProvider formProvider;

    /** Document that holds form fields. */
    @NonNull
    private final InternalPdfDocument document;

    @NonNull
    private final NativeFormManager nativeFormManager;

    @IntRange(from = 1)
    private final int providersCount;

    /** Collection of all {@link FormField}s loaded by this cache. */
    @NonNull
    private final List<FormField> formFields;

    /** Collection of maps for each corresponding provider which maps FormField's qualified name to those (form fields). */
    @NonNull
    private final List<Map<String, FormField>> formFieldsCache;

    /** Collection of all {@link FormElement}s loaded by this cache. */
    @NonNull private final List<FormElement> formElements;

    /** Collection of sparse arrays which map object numbers to FormElements for corresponding provider. */
    @NonNull private final List<SparseArray<FormElement>> formElementsCache;

    /** Ordered form elements for all providers. List<provider , data>. */
    @NonNull private final List<List<FormElement>> tabOrderCache;

    /**
     * Initialization order matters. Fields are read first, elements are built from the cached
     * fields, and tab order links the cached elements. Each step reads what the previous one
     * filled.
     */
    public FormCache(
            @NonNull InternalFormProvider formProvider,
            @NonNull InternalPdfDocument document,
            @NonNull NativeFormManager formManager) {

        this.formProvider = formProvider;
        this.document = document;
        this.nativeFormManager = formManager;
        this.providersCount = document.getDocumentSources().size();
        this.formFieldsCache = new ArrayList<>(providersCount);
        this.formFields = new ArrayList<>();
        this.formElementsCache = new ArrayList<>(providersCount);
        this.formElements = new ArrayList<>();
        this.tabOrderCache = new ArrayList<>(providersCount);

        // Initialize caches.
        for (int i = 0; i < providersCount; i++) {
            // Every provider index from 0 to providersCount - 1 gets an entry, so later
            // get(provider) calls don't go out of range. Tab orders start empty, and joinTabOrders
            // treats an empty one as a provider to skip.
            formFieldsCache.add(new HashMap<>());
            formElementsCache.add(new SparseArray<>());
            tabOrderCache.add(Collections.<FormElement>emptyList());
        }

        readNativeFormFields();
        createFormElements();
        calculateTabOrder();
    }

    private void calculateTabOrder() {
        for (int provider = 0; provider < providersCount; provider++) {
            onTabOrderChanged(provider);
        }
    }

    private void createFormElements() {
        for (int provider = 0; provider < providersCount; provider++) {
            createFormElements(getFormFields(provider), provider);
        }
    }

    /**
     * Retrieves cached {@link FormField}s for specified provider.
     *
     * @param provider document provider index.
     * @return a list of all cached {@link FormField}s for specified provider.
     */
    @NonNull
    private List<FormField> getFormFields(int provider) {
        final Map<String, FormField> fields = formFieldsCache.get(provider);
        return fields == null ? Collections.<FormField>emptyList() : new ArrayList<>(fields.values());
    }

    private void joinTabOrders(int first, int second) {

        // Callers pass provider - 1 and provider + 1 without checking, so -1 and providersCount
        // arrive here and are ignored.
        if (first < 0 || second >= providersCount) {
            return;
        }
        List<FormElement> firstProviderElements = tabOrderCache.get(first);
        // This walks back over providers with no ordered elements. For example, if provider 1 is
        // empty, joining 1 and 2 links the last element of provider 0 to provider 2.
        while (first > 0 && firstProviderElements.isEmpty()) {
            firstProviderElements = tabOrderCache.get(--first);
        }
        if (firstProviderElements.isEmpty()) {
            return;
        }

        List<FormElement> secondProviderElements = tabOrderCache.get(second);
        // This walks forward over empty providers in the same way, so the link reaches the nearest
        // later provider that has elements.
        while (second + 1 < providersCount && secondProviderElements.isEmpty()) {
            secondProviderElements = tabOrderCache.get(++second);
        }
        if (secondProviderElements.isEmpty()) {
            return;
        }

        final FormElement lastFirstElement = firstProviderElements.get(firstProviderElements.size() - 1);
        final FormElement firstSecondElement = secondProviderElements.get(0);

        // This link crosses the provider boundary so tabbing continues from one document source
        // into the next.
        lastFirstElement.setNextElement(firstSecondElement);
        firstSecondElement.setPreviousElement(lastFirstElement);
    }

    private void readNativeFormFields() {
        // A null result leaves every cache empty.
        final ArrayList<ArrayList<NativeFormField>> allProvidersNativeFields = nativeFormManager.getFormFields();
        if (allProvidersNativeFields == null) {
            return;
        }

        // Create form fields for each provider.
        for (int provider = 0; provider < allProvidersNativeFields.size(); provider++) {
            final ArrayList<NativeFormField> fieldsForThisProvider = allProvidersNativeFields.get(provider);
            final Map<String, FormField> fieldsCacheForThisProvider = formFieldsCache.get(provider);
            // Create form field from given native form field, and creates cache.
            for (NativeFormField nativeField: fieldsForThisProvider) {
                final FormField field = formProvider.createFormField(provider, nativeField);
                // The map is keyed by fully qualified name. A repeated name replaces the map
                // entry, while the list keeps both fields.
                fieldsCacheForThisProvider.put(field.getFullyQualifiedName(), field);
                formFields.add(field);
            }
        }
    }

    /**
     * Looks up {@link FormField} in the cache that has specified <i>fullyQualifiedName</i> and
     * belongs to provider with the given provider index.
     *
     * @param provider  provider to look for {@link FormField}
     * @param fullyQualifiedName  qualified name for the form field
     * @return {@link FormField} with the given <i>fullyQualifiedName</i>  or <code>null</code> if there is no such form field
     */
    @Nullable
    public FormField getFieldByFullyQualifiedName(int provider, @NonNull String fullyQualifiedName) {
        Map<String, FormField> fields = formFieldsCache.get(provider);

        return fields == null ? null : fields.get(fullyQualifiedName);
    }

    /**
     * Retrieves a FormElement for the given {@link WidgetAnnotation}.
     *
     * @param widget  WidgetAnnotation to retrieve FormElement for.
     * @return {@link FormElement} from cache or <code>null</code> if it is not in cache.
     */
    @Nullable
    public FormElement getFormElementForAnnotation(@NonNull WidgetAnnotation widget) {
        // The provider is derived from the widget's page index, so the page must belong to this
        // document.
        int provider = document.getProviderIndex(widget.getPageIndex());
        int objectNumber = widget.getObjectNumber();
        return getFormElementForAnnotation(provider, objectNumber);
    }

    /**
     * @return the list of form elements.
     */
    @NonNull
    public List<FormElement> getFormElements() {
        // This returns the live list, so callers see later additions and removals.
        return formElements;
    }

    /**
     * @return the list of form fields.
     */
    @NonNull
    public List<FormField> getFormFields() {
        return formFields;
    }

    /**
     * Retrieves the tab order for all annotations in document in cache.
     *
     * @return the collection of FormElements ordered in tab order.
     */
    @NonNull
    public List<FormElement> getTabOrder() {
        // A new list is built on each call by concatenating the providers in index order.
        List<FormElement> formElements = new ArrayList<>();
        for (List<FormElement> provider : tabOrderCache) {
            formElements.addAll(provider);
        }
        return formElements;
    }

    /**
     * Handles native form field creation. If cache already contains form field with the same fully qualified name,
     * no new form field is created.
     *
     * @param provider native form field is from.
     * @param nativeField native DT field.
     * @return added form field.
     */
    @NonNull
    public FormField onFormFieldAdded(int provider, @NonNull NativeFormField nativeField) {
        final Map<String, FormField> providerFormFields = formFieldsCache.get(provider);

        FormField field = providerFormFields.get(nativeField.getFQN());
        if (field == null) {
            field = formProvider.createFormField(provider, nativeField);
            formFieldsCache.get(provider).put(field.getFullyQualifiedName(), field);
            formFields.add(field);
        }
        // Elements are looked up by object number, so only widgets not yet cached get new
        // elements. A field left with no widgets is dropped from the caches again.
        createFormElements(Collections.singletonList(field), provider);
        return field;
    }

    /**
     * Handles native formField removal from the cache.
     * @param provider  native form field is from.
     * @param nativeField native DT field.
     */
    public void onFormFieldRemoved(int provider,@NonNull NativeFormField nativeField) {
        final Map<String, FormField> providerFormFields = formFieldsCache.get(provider);

        final FormField field = providerFormFields.get(nativeField.getFQN());
        // The field's elements leave the element caches and the tab order, which is then linked
        // anew.
        if (field != null) {
            formFieldsCache.get(provider).remove(field.getFullyQualifiedName());
            formFields.remove(field);
            for (FormElement formElement : field.getFormElements()) {
                formElementsCache.get(provider).remove(formElement.getAnnotation().getObjectNumber());
            }
            formElements.removeAll(field.getFormElements());
            tabOrderCache.get(provider).removeAll(field.getFormElements());
            onTabOrderChanged(provider);
        }
    }

    /**
     * Handles changes in the tab order. Calculates new tab order for a given provider.
     *
     * @param provider document provider to calculate tab order for.
     */
    public void onTabOrderChanged(int provider) {
        NativeTabOrder nativeTabOrder = nativeFormManager.getTabOrderForProvider(provider);
        List<Integer> widgetIndexes = nativeTabOrder.getWidgetIDs();

        // With no IDs, the method returns before touching tabOrderCache, so the previous order and
        // links stay in place.
        if (nativeTabOrder.getWidgetIDs() == null || nativeTabOrder.getWidgetIDs().isEmpty()) {
            return;
        }

        SparseArray<FormElement> providerElementsCache = formElementsCache.get(provider);
        List<FormElement> formElementsProvider = new ArrayList<>(widgetIndexes.size());

        FormElement previous = null;
        for (Integer widgetIndex: widgetIndexes) {
            // IDs with no cached element are skipped, and the chain links across them. The first
            // element found gets a null previous element.
            FormElement annotation = providerElementsCache.get(widgetIndex);
            if (annotation != null) {
                annotation.setPreviousElement(previous);
                if (previous != null) {
                    previous.setNextElement(annotation);
                }
                previous = annotation;
                formElementsProvider.add(annotation);
            }
        }
        if (previous != null) {
            previous.setNextElement(null);
        }
        // The new order is stored before joining, because joinTabOrders reads neighbours from
        // tabOrderCache.
        tabOrderCache.set(provider, formElementsProvider);

        joinTabOrders(provider - 1, provider);
        joinTabOrders(provider, provider + 1);
    }

    @SuppressWarnings("ConstantConditions")
    private void createFormElements(@NonNull List<FormField> formFields, int provider) {
        if (formFields.isEmpty()) {
            return;
        }

        final SparseArray<FormElement> formElementsForProvider = formElementsCache.get(provider);

         // Create form elements for every form field.
        for (FormField formField : formFields) {
            final List<WidgetAnnotation> widgetAnnotations = document.getAnnotationProvider().getWidgetAnnotations(formField);
            List<FormElement> attachedFormElements = new ArrayList<>(widgetAnnotations.size());

            // for each widget annotation need corresponding FormElement
            for (WidgetAnnotation widgetAnnotation: widgetAnnotations) {
                FormElement formElement;
                // Null entries in the widget list produce no element.
                if (widgetAnnotation != null) {
                    // Reusing the element by object number keeps repeated calls for the same field
                    // from adding duplicates to formElements.
                    formElement = formElementsForProvider.get(widgetAnnotation.getObjectNumber());
                    if (formElement == null) {
                        formElement = formProvider.createFormElement(formField, widgetAnnotation);
                        formElementsForProvider.put(widgetAnnotation.getObjectNumber(), formElement);
                        formElements.add(formElement);
                    }
                    attachedFormElements.add(formElement);
                }
            }
            // A field with no widget elements is removed from both field caches and never gets
            // elements attached.
            if (attachedFormElements.isEmpty()) {
                // Field with no annotations, remove it from caches.
                this.formFields.remove(formField);
                formFieldsCache.get(provider).remove(formField.getFullyQualifiedName());
            } else {
                // sets attached elements for form field.
                formProvider.attachFormElement(formField, attachedFormElements);
            }
        }
    }

    /**
     * @param provider document provider annotation is in.
     * @param objectNumber object number of the widget annotation.
     * @return corresponding FormElement from cache.
     */
    @Nullable
    public FormElement getFormElementForAnnotation(int provider, int objectNumber) {
        // provider must be within 0 to providersCount - 1, or the list lookup throws. An unknown
        // object number yields null.
        return formElementsCache.get(provider).get(objectNumber);
    }
}
