/*
 * Builds the ObjectBox schema for six entities and hands it, with each entity's generated info, to
 * a BoxStoreBuilder. builder() calls getModel(), which records the highest entity, index and
 * relation ids and then has one helper per entity declare that entity's id, its properties, its
 * indexes and its relations before turning the model into bytes. Every id is paired with a long
 * uid, and these pairs tie the schema to data already in a store, so they must stay as they are
 * for the store to keep matching its data.
 */
package com.ai.assistance.operit.data.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
  /**
   * The entity info registered here covers the same six entities that getModel() declares, in the
   * same order as its helper calls.
   */
  public static BoxStoreBuilder builder() {
    BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
    builder.entity(DocumentChunk_.__INSTANCE);
    builder.entity(Memory_.__INSTANCE);
    builder.entity(MemoryAutoSaveCandidate_.__INSTANCE);
    builder.entity(MemoryLink_.__INSTANCE);
    builder.entity(MemoryProperty_.__INSTANCE);
    builder.entity(MemoryTag_.__INSTANCE);
    return builder;
  }

  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    // Each last-id pair must equal the highest id used. Entity 11 with this uid is
    // MemoryAutoSaveCandidate below, and index 13 is that entity's chatId index.
    modelBuilder.lastEntityId(11, 3712699051976894545L);
    modelBuilder.lastIndexId(13, 8050158526538100522L);
    modelBuilder.lastRelationId(10, 1689903676451604172L);
    buildEntityDocumentChunk(modelBuilder);
    buildEntityMemory(modelBuilder);
    buildEntityMemoryAutoSaveCandidate(modelBuilder);
    buildEntityMemoryLink(modelBuilder);
    buildEntityMemoryProperty(modelBuilder);
    buildEntityMemoryTag(modelBuilder);
    // The helpers only add declarations to modelBuilder, and build() turns everything collected
    // into the byte array the store builder reads.
    return modelBuilder.build();
  }

  private static void buildEntityDocumentChunk(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DocumentChunk");
    // lastPropertyId repeats the id and uid of memoryId, because 5 is the highest property id in
    // this entity.
    entityBuilder.id(8, 8096758593736417444L).lastPropertyId(5, 7264156365493012783L);
    entityBuilder.flags(1);
    entityBuilder.property("id", 6)
      .id(1, 5022521638356949455L).flags(1);
    entityBuilder.property("content", 9)
      .id(2, 6034119360049733242L);
    entityBuilder.property("chunkIndex", 5)
      .id(3, 2405535140133735262L);
    entityBuilder.property("embedding", 23)
      .id(4, 4415148592192346816L).flags(2);
    // This form names a target entity, Memory, and a relation name, so memoryId holds the id of a
    // Memory. Index 7 serves lookups by that id.
    entityBuilder.property("memoryId", "Memory", "memory", 11)
      .id(5, 7264156365493012783L).flags(1544).indexId(7, 1180320646789534689L);
    entityBuilder.entityDone();
  }

  private static void buildEntityMemory(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Memory");
    // lastPropertyId is 18, matching folderPath rather than the last property written. Ids are
    // fixed per property, so the declaration order need not follow them, as when embedding (12)
    // comes after folderPath (18).
    entityBuilder.id(4, 436170976169106389L).lastPropertyId(18, 922202430495048179L);
    entityBuilder.property("id", 6)
      .id(1, 6206405083416620844L).flags(1);
    entityBuilder.property("uuid", 9)
      .id(2, 1821909624871427119L);
    entityBuilder.property("title", 9)
      .id(3, 2332276655544307631L);
    entityBuilder.property("content", 9)
      .id(4, 5869671814454498868L);
    entityBuilder.property("contentType", 9)
      .id(5, 6436877826866366673L);
    entityBuilder.property("source", 9)
      .id(6, 551444637827118442L);
    entityBuilder.property("credibility", 7)
      .id(7, 192181809715225013L);
    entityBuilder.property("importance", 7)
      .id(8, 5525914294616372215L);
    entityBuilder.property("documentPath", 9)
      .id(13, 2898208722707265088L);
    entityBuilder.property("isDocumentNode", 1)
      .id(14, 2410703398686992179L);
    entityBuilder.property("chunkIndexFilePath", 9)
      .id(15, 6543036940703230340L);
    // folderPath is the only Memory property given an index, with index id 11.
    entityBuilder.property("folderPath", 9)
      .id(18, 922202430495048179L).flags(2048).indexId(11, 2813254995734630837L);
    entityBuilder.property("embedding", 23)
      .id(12, 5077695122889486559L).flags(2);
    entityBuilder.property("createdAt", 10)
      .id(9, 8127181881620634896L);
    entityBuilder.property("updatedAt", 10)
      .id(10, 5758742179151939236L);
    entityBuilder.property("lastAccessedAt", 10)
      .id(11, 1513942998779540591L);
    // Each relation gives its own id and uid, then the target entity's id and uid. tags is
    // relation 7 pointing at entity 7, MemoryTag; properties (8) points at entity 6,
    // MemoryProperty; links (9) points at entity 5, MemoryLink.
    entityBuilder.relation("tags", 7, 3819161728564139237L, 7, 548228995397195506L);
    entityBuilder.relation("properties", 8, 6520834169253036740L, 6, 5758872837676371121L);
    entityBuilder.relation("links", 9, 7370751624496144854L, 5, 5219532598924135337L);
    entityBuilder.entityDone();
  }

  private static void buildEntityMemoryAutoSaveCandidate(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MemoryAutoSaveCandidate");
    // Entity id 11 is the highest in the model, which is why getModel() passes this same pair to
    // lastEntityId.
    entityBuilder.id(11, 3712699051976894545L).lastPropertyId(9, 6465928775145661644L);
    entityBuilder.property("id", 6)
      .id(1, 495208067701775288L).flags(1);
    // Index 13 on chatId is the highest index id, and it is the value given to lastIndexId.
    entityBuilder.property("chatId", 9)
      .id(2, 6151990417112107897L).flags(2048).indexId(13, 8050158526538100522L);
    entityBuilder.property("triggerMessageTimestamp", 6)
      .id(3, 9099854686500286805L);
    entityBuilder.property("createdAt", 10)
      .id(4, 810333269887080571L);
    entityBuilder.property("updatedAt", 10)
      .id(5, 3945441931776740581L);
    entityBuilder.property("status", 9)
      .id(6, 1659223806310826159L);
    entityBuilder.property("attemptCount", 5)
      .id(7, 2040478836168399127L);
    entityBuilder.property("lastError", 9)
      .id(8, 1648692108346116178L);
    entityBuilder.property("sourceType", 9)
      .id(9, 6465928775145661644L);
    entityBuilder.entityDone();
  }

  private static void buildEntityMemoryLink(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MemoryLink");
    entityBuilder.id(5, 5219532598924135337L).lastPropertyId(8, 3727677214389670996L);
    entityBuilder.flags(1);
    entityBuilder.property("id", 6)
      .id(1, 8502827871467392119L).flags(1);
    entityBuilder.property("type", 9)
      .id(2, 3653383688346352290L);
    entityBuilder.property("weight", 7)
      .id(3, 8472568195890360311L);
    entityBuilder.property("description", 9)
      .id(4, 5849011549441029318L);
    // sourceId and targetId both refer to Memory, so each link joins two memories. Each of them
    // has its own index, 8 and 9.
    entityBuilder.property("sourceId", "Memory", "source", 11)
      .id(7, 7298717706808716212L).flags(1544).indexId(8, 3201560531669644677L);
    entityBuilder.property("targetId", "Memory", "target", 11)
      .id(8, 3727677214389670996L).flags(1544).indexId(9, 4017226089731074144L);
    entityBuilder.entityDone();
  }

  private static void buildEntityMemoryProperty(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MemoryProperty");
    // A plain key and value pair with no relation properties. Memory reaches it through its
    // properties relation.
    entityBuilder.id(6, 5758872837676371121L).lastPropertyId(3, 7647944464793802027L);
    entityBuilder.property("id", 6)
      .id(1, 1198473793378241272L).flags(1);
    entityBuilder.property("key", 9)
      .id(2, 8923187255454936666L);
    entityBuilder.property("value", 9)
      .id(3, 7647944464793802027L);
    entityBuilder.entityDone();
  }

  private static void buildEntityMemoryTag(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MemoryTag");
    entityBuilder.id(7, 548228995397195506L).lastPropertyId(4, 7810231195350993931L);
    entityBuilder.flags(1);
    entityBuilder.property("id", 6)
      .id(1, 5054903390404911830L).flags(1);
    entityBuilder.property("name", 9)
      .id(2, 3403608249029358048L);
    // parentId points back at MemoryTag itself, so a tag can sit under a parent tag. It is indexed
    // with index id 10.
    entityBuilder.property("parentId", "MemoryTag", "parent", 11)
      .id(4, 7810231195350993931L).flags(1544).indexId(10, 5165772321909252596L);
    entityBuilder.entityDone();
  }
}
