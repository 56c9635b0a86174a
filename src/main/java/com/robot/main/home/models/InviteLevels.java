/*
 * Plain holder for an invite tier list: the name of the current tier and the ordered list of
 * tiers, each with a name, a description and a reward kept as strings. Nothing here links current
 * to an entry in levels or checks it.
 */
package com.robot.main.home.models;

import java.util.List;

public class InviteLevels {

    private String current;
    private List<InviteLevel> levels;

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getCurrent() {
        return current;
    }

    public void setLevels(List<InviteLevel> levels) {
        this.levels = levels;
    }

    public List<InviteLevel> getLevels() {
        return levels;
    }

    /**
     * Static nested, so it can be created without an InviteLevels instance.
     */
    public static class InviteLevel {
        private String name;
        private String description;
        private String reward;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        public String getReward() {
            return reward;
        }
    }
}
