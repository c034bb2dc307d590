/*
 * Runs field validation rules and reports the outcome to two listener sets. addRule stores rules
 * per field id. validate or validateAll evaluates them, records a message for each failing field
 * and marks fields checked, then notifies the per-field listeners and recomputes overall validity
 * from every rule's last outcome. setFieldState feeds in outcomes without evaluating, and reset
 * clears messages and checked marks but keeps the rules.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ValidationStore {
    private HashSet<ValidityListener> resultListeners;
    private HashSet<ValidationListener> validationListeners;
    /**
     * Maps a field id to its last failure message; notifyResults removes any result that is
     * suppressed or empty.
     */
    private HashMap<Integer, ValidationResult> results;
    private HashMap<Integer, List<StateEntry>> rules;
    /**
     * Fields evaluated at least once since the last reset; isValid reports false for any other
     * field.
     */
    private HashMap<Integer, Boolean> checked;

    public ValidationStore() {
        resultListeners = new HashSet<ValidityListener>();
        validationListeners = new HashSet<ValidationListener>();
        results = new HashMap<Integer, ValidationResult>();
        rules = new HashMap<Integer, List<StateEntry>>();
        checked = new HashMap<Integer, Boolean>();
    }

    public void addValidationListener(ValidationListener vl) {
        validationListeners.add(vl);
    }

    public void addListener(ValidationListener vl) {
        addValidationListener(vl);
    }

    public void setValidationListener(ValidationListener vl) {
        addValidationListener(vl);
    }

    public void setParent(ValidityListener listener) {
        resultListeners.add(listener);
    }

    public void addRule(int fieldId, Rule rule) {
        List<StateEntry> qualifiedRules;
        if(rules.containsKey(fieldId)) {
            qualifiedRules = rules.get(fieldId);
        } else {
            qualifiedRules = new ArrayList<StateEntry>();
        }
        // New entries start invalid, so overall validity stays false until the rule is evaluated
        // true or set through setFieldState; adding the same rule twice adds two entries.
        qualifiedRules.add(new StateEntry(fieldId, rule, false));
        rules.put(fieldId, qualifiedRules);
    }

    public HashMap<Integer, ValidationResult> validateAll() {
        return collectResults(-1);
    }

    public HashMap<Integer, ValidationResult> validate(int fieldId) {
        return collectResults(fieldId);
    }

    private HashMap<Integer, ValidationResult> collectResults(int fieldId) {
        HashMap<Integer, List<StateEntry>> currentRules;

        // -1 means all fields; an id with no rules returns the stored results without evaluating
        // or notifying anyone.
        if (fieldId != -1 && rules.containsKey(fieldId)) {
            currentRules = new HashMap<Integer, List<StateEntry>>();
            currentRules.put(fieldId, rules.get(fieldId));
        } else if (fieldId != -1) {
            // no rules for this field
            return results;
        } else {
            currentRules = rules;
        }

        for (Map.Entry<Integer, List<StateEntry>> entry : currentRules.entrySet()) {
            boolean isValid = true;
            ValidationResult result = null;

            Integer id = entry.getKey();
            List<StateEntry> qualifiedRules = entry.getValue();

            // Marked before evaluation, so isValid treats this field as checked from now on.
            checked.put(id, true); // mark field as checked

            for (StateEntry stateEntry : qualifiedRules) {
                // Entries carry their field id, so this looks up the field's stored message, if
                // any.
                if(results.containsKey(stateEntry.id)) {
                    result = results.get(stateEntry.id);
                } else {
                    result = null;
                }

                if(!stateEntry.evaluate()) {
                    isValid = false;
                    Rule rule = stateEntry.rule;
                    if(result != null) {
                        // When several rules of a field fail, the message of the last failing rule
                        // is the one kept.
                        result.value = rule.getMessage();
                        result.suppressed = false;
                    } else {
                        // no stored result yet
                        results.put(stateEntry.id, new ValidationResult(rule.getMessage()));
                    }
                }
            }
            // All rules passed, so a stored message is suppressed, and notifyResults then reports
            // it as invalid and removes it; with no stored message nothing is recorded.
            if(isValid && result != null) {
                result.suppressed = true;
            }
        }

        // Both steps cover every field, not only the one just validated, and the returned map is
        // the store's own, which later calls change.
        notifyResults(results);
        updateValidity();

        return results;
    }

    public void setFieldState(int id, boolean result) {
        List<StateEntry> qualifiedRules;

        // Only ConstantRule keeps the outcome; other rules ignore it, and the next evaluation
        // overwrites the entry flag. No listener is told until the next validation, and unknown
        // ids are ignored.
        if(rules.containsKey(id)) {
            qualifiedRules = rules.get(id);
            for (StateEntry stateEntry : qualifiedRules) {
                stateEntry.setOutcome(result);
            }
        }
    }

    /**
     * Notifies the listeners that each stored field is invalid,
     * then clears the results and the checked fields.
     */
    public void reset() {
        for (Integer node : results.keySet()) {
            for(ValidationListener vl : validationListeners) {
                if(vl != null) {
                    vl.onFieldInvalid(node);
                }
            }
        }

        // Rules and their last outcomes remain, so overall validity is unchanged until the next
        // validation.
        results.clear();
        checked.clear();
    }

    /**
    * Checks the last outcome of all rules and notifies the listeners.
    *
    * @return {@code true} if all rules were satisfied,
    *         {@code false} otherwise
    */
    private boolean updateValidity(){
        boolean valid = true;
        Collection<List<StateEntry>> lists = rules.values();

        for (List<StateEntry> qualifiedRules : lists) {
            for (StateEntry stateEntry : qualifiedRules) {
                // Entries of fields not yet evaluated still count with their initial false, so
                // validating one field can report overall invalid.
                valid = valid && stateEntry.valid;
            }
        }

        for(ValidityListener vl : resultListeners) {
            if(vl != null) {
                vl.onValidityChanged(valid);
            }
        }

        for(ValidationListener vl : validationListeners) {
            if(vl != null) {
                vl.onValidityChanged(valid);
            }
        }

        return valid;
    }

    private void notifyFieldInvalid(int fieldId){
        for(ValidationListener vl : validationListeners) {
            vl.onFieldInvalid(fieldId);
        }
    }

    private void notifyFieldValid(int fieldId, String message){
        for(ValidationListener vl : validationListeners) {
            vl.onFieldValid(fieldId, message);
        }
    }

    /**
    * Notifies the listeners attached to this ValidationStore.
    * A {@link ValidationListener} must be attached in order to receive any notification.
    * Results that are not valid are removed.
    *
    * @param results the results to report
    */
    private void notifyResults(HashMap<Integer, ValidationResult> results){
        if (validationListeners == null) {
            return;
        }

        Iterator<Map.Entry<Integer, ValidationResult>> it = results.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Integer, ValidationResult> pairs = it.next();
            Integer key = pairs.getKey();
            ValidationResult val = pairs.getValue();
            // Example: field 5 failing with "too short" gives onFieldValid(5, "too short"); once
            // it passes, its suppressed result gives onFieldInvalid(5) and is dropped.
            if (val != null && val.isValid()) {
                notifyFieldValid(key, val.value);
            } else {
                notifyFieldInvalid(key);
                it.remove();
            }
        }
        // -1 tells listeners that no field has a message left.
        if (results.isEmpty()) {
            notifyFieldInvalid(-1);
        }
    }

    public boolean isValid(int id) {
        if (!checked.containsKey(id)) {
            return false;
        }

        if(results == null) {
            throw new NullPointerException("Error storage has not been initialized");
        } else if (results.containsKey(id)) {
            // Any result still stored after notifyResults is unsuppressed, so this is false for a
            // field that shows a message, while a checked field with no stored result is valid.
            return results.get(id).suppressed;
        }
        return true;
    }

    /**
     * Pairs a rule with its field id and the outcome of its last evaluate or setOutcome, which
     * updateValidity reads.
     */
    static class StateEntry {
        int id;
        Rule rule;
        public boolean valid;

        StateEntry(int id, Rule rule, boolean valid) {
            this.id = id;
            this.rule = rule;
            this.valid = valid;
        }

        void setOutcome(boolean result) {
            rule.setOutcome(result);
            this.valid = result;
        }

        public boolean evaluate() {
            this.valid = rule.evaluate();
            return this.valid;
        }
    }
}
